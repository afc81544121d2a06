package com.zendeno.droidautomation.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

/**
 * Editor for the power-state trigger. It is built like the headset screen: a spinner whose
 * position is the trigger value.
 */
public class TriggerPowerStateActivity extends AppCompatActivity {

	// Constantes
	private static final int triggerType = TriggerType.TRIGGER_POWER_STATE.typeValue;	
	
	// Composants
	private Spinner stateSpinner;
	private boolean isUpdate = false;
	private String itemHash = null;	
	
	
	
	// ***************************************************************************
	// loadFields
	// Permet de charger les différents champs à partir des valeurs reçues
	// ***************************************************************************
	private void loadFields() {
		
		Intent intent = getIntent();
		// These two values go back unchanged in the result. The saved position is restored only
		// when both are present.
		isUpdate = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");
		
		// Si modification
		if ((isUpdate) && (itemHash != null)) {
			
			// Same map layout as collectFields, so keep the "field1" key identical in both
			// methods.
			HashMap<String, String> fieldValues = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			
			if (fieldValues != null) {
				// field1 is the spinner position as text, for example "0" for the first entry.
				TextFieldUtils.setValue(stateSpinner, fieldValues.get("field1"));
			}
			
		}
	}

	
	
	// ***************************************************************************
	// collectFields
	// Permet de charger les valeurs des différents champs
	// ***************************************************************************
	private HashMap<String, String> collectFields() {
		
		HashMap<String, String> fieldValues = new HashMap<String, String>();
		
		// stateSpinner
		fieldValues.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		
		return fieldValues;
	}
	
	
	
	// ***************************************************************************
	// Event : onBackPressed
	// ***************************************************************************
    @Override    
    public void onBackPressed() {    	
    	super.onBackPressed();
    	// The slide-right exit matches the cancel and validate paths.
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    
    
	// ***************************************************************************
	// Event : onOptionsItemSelected
	// ***************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home: {
				// The toolbar's home arrow is routed through onBackPressed, so it gets the same
				// animation.
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	// ***************************************************************************
	// Event : onCreate
	// ***************************************************************************
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trigger_power_state);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);        
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);        
        setSupportActionBar(toolbar);
		
		// Assigned before loadFields, which restores the selection into it.
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		
		// Chargement des champs
		loadFields();
	}
	
	
	
	// ***************************************************************************
	// Event : onCancelButtonClick
	// Permet d'annuler les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onCancelButtonClick(View view) {
		
		// A cancel returns no intent.
		setResult(RESULT_CANCELED, null);		
        finish();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        
	}
	
	
	
	// ***************************************************************************
	// Event : onValidateButtonClick
	// Permet de valider les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onValidateButtonClick(View view) {
		
		// Traitement
		String selectedSpinnerItem = String.valueOf(stateSpinner.getSelectedItemPosition());
		
		// Vérification des champs
		if (! selectedSpinnerItem.isEmpty()) {
			
	        Intent intent = new Intent();        
	        // requestMode is always 1 for this result.
	        intent.putExtra("requestMode", 1);
	        intent.putExtra("requestType", triggerType);
	        // The spinner position is also stored as field1, so the trigger and the form agree.
	        intent.putExtra("itemTrigger", selectedSpinnerItem);
			// Indexes the state array by the selected position, so the array needs an entry for
			// each spinner item.
			intent.putExtra("itemDescription", getResources().getStringArray(R.array.trigger_power_state_arrays)[stateSpinner.getSelectedItemPosition()]);
	        // itemHash is null for a newly created item.
	        intent.putExtra("itemHash", itemHash);
	        intent.putExtra("itemUpdate", isUpdate);
	        intent.putExtra("itemFields", collectFields());
		    
	        setResult(RESULT_OK, intent);	    
	        finish();
	    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	        
	    } else {
			DialogUtils.showMessage(TriggerPowerStateActivity.this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}

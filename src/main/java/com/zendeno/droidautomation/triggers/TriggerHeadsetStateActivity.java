/*
 * Lets the user pick a headset state for a trigger from a spinner and returns that choice to the
 * calling activity as a result. onCreate inflates the layout and finds the spinner, then calls
 * loadFields, which in edit mode restores the earlier selection from the "itemFields" map in the
 * launching intent. On validate, the selected position becomes the trigger value and the matching
 * entry of trigger_headset_state_arrays becomes its description. collectFields packs the same
 * position under "field1" so a later edit can restore it. Cancel and back both close with a
 * cancelled result and the same slide-right animation.
 */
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

public class TriggerHeadsetStateActivity extends AppCompatActivity {

	// Constantes
	private static final int triggerType = TriggerType.TRIGGER_HEADSET_STATE.typeValue;	
	
	// Composants
	private Spinner stateSpinner;
	/**
	 * Read from the launching intent in loadFields and passed back unchanged in the result,
	 * together with itemHash.
	 */
	private boolean isUpdate = false;
	private String itemHash = null;	
	
	
	
	// ***************************************************************************
	// loadFields
	// Permet de charger les différents champs à partir des valeurs reçues
	// ***************************************************************************
	private void loadFields() {
		
		Intent intent = getIntent();
		// Edit mode needs a true "itemUpdate" flag and a non-null "itemHash"; otherwise the
		// spinner keeps the default from the layout.
		isUpdate = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");
		
		// Si modification
		if ((isUpdate) && (itemHash != null)) {
			
			// This map is the one collectFields built on an earlier validate, so the key "field1"
			// must match the key written there.
			HashMap<String, String> fieldValues = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			
			if (fieldValues != null) {
				TextFieldUtils.setValue(stateSpinner, fieldValues.get("field1"));
			}
			
		}
	}

	
	
	// ***************************************************************************
	// collectFields
	// Permet de charger les valeurs des différents champs
	// ***************************************************************************
	private HashMap<String, String> collectFields() {
		
		// The spinner position is stored as text, e.g. the third entry gives "2", and loadFields
		// reads it back from the same "field1" key.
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
    	// This path sets no result, so the caller gets RESULT_CANCELED, as with the cancel button.
    	super.onBackPressed();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    
    
	// ***************************************************************************
	// Event : onOptionsItemSelected
	// ***************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			// The toolbar is the support action bar, so its navigation icon arrives here as the
			// home item. It goes through onBackPressed to get the same exit animation.
			case android.R.id.home: {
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
		setContentView(R.layout.trigger_headset_state);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);        
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);        
        setSupportActionBar(toolbar);		
		
		// loadFields writes into this spinner, so it must run only after this lookup.
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		
		// Chargement des champs
		loadFields();
	}
	
	
	
	// ***************************************************************************
	// Event : onCancelButtonClick
	// Permet d'annuler les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onCancelButtonClick(View view) {
		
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
			
	        // The result carries mode 1, this trigger's type, the position as trigger value and
	        // the spinner label as description.
	        Intent intent = new Intent();        
	        intent.putExtra("requestMode", 1);
	        intent.putExtra("requestType", triggerType);
	        intent.putExtra("itemTrigger", selectedSpinnerItem);
			// The selected position indexes the label array, e.g. position 1 gives its second
			// label.
			intent.putExtra("itemDescription", getResources().getStringArray(R.array.trigger_headset_state_arrays)[stateSpinner.getSelectedItemPosition()]);
	        intent.putExtra("itemHash", itemHash);
	        intent.putExtra("itemUpdate", isUpdate);
	        intent.putExtra("itemFields", collectFields());
		    
		    // The result must be set before finish for the caller to receive it; the transition
		    // call after finish sets the exit animation.
		    setResult(RESULT_OK, intent);		    
		    finish();
	    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		    
		} else {
			DialogUtils.showMessage(TriggerHeadsetStateActivity.this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}

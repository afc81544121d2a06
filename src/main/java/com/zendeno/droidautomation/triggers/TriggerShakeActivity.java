/*
 * Lets the user choose a value from 1 to 10 for a shake trigger with a seek bar, and returns it to
 * the calling activity. onCreate attaches a listener that keeps the value at least 1 and shows it
 * in the title. loadFields then sets the range and default and, in edit mode, restores the saved
 * value. On validate, the value becomes both the trigger value and a formatted description, and
 * collectFields stores it under "field1" for a later edit. Validation has no error path; every
 * value the seek bar allows is accepted.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerShakeActivity extends AppCompatActivity {

	// Constantes
	private static final int triggerType = TriggerType.TRIGGER_SHAKE.typeValue;	
	
	// Composants
	private boolean isUpdate = false;
	/**
	 * Read from the launching intent in loadFields and passed back unchanged in the result,
	 * together with isUpdate.
	 */
	private String itemHash = null;	
	/**
	 * Shows the current value through the trigger_shake_title format string; only the seek bar
	 * listener updates it.
	 */
	private TextView titleView = null;
	private SeekBar seekBar = null;
	
	
	
	// ***************************************************************************
	// loadFields
	// Permet de charger les différents champs à partir des valeurs reçues
	// ***************************************************************************
	private void loadFields() {
		
		// Valeurs par défaut
		seekBar.setMax(10);
		// The range and default are set here, after onCreate has attached the listener, so setting
		// progress to 1 goes through the listener and updates the title whenever it changes the
		// value.
		seekBar.setProgress(1);
		
		Intent intent = getIntent();
		isUpdate = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");
		
		// Si modification
		if ((isUpdate) && (itemHash != null)) {
			
			// Edit mode needs both the update flag and a non-null hash; the map is the one
			// collectFields built on an earlier validate.
			HashMap<String, String> fieldValues = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			
			if (fieldValues != null) {
				// Restores the value saved under "field1", overriding the default of 1 set above.
				TextFieldUtils.setValue(seekBar, fieldValues.get("field1"), 10);		
			}
			
		}
	}

	
	
	// ***************************************************************************
	// collectFields
	// Permet de charger les valeurs des différents champs
	// ***************************************************************************
	private HashMap<String, String> collectFields() {
		
		HashMap<String, String> fieldValues = new HashMap<String, String>();
		
		// seekBar
		fieldValues.put("field1", String.valueOf(seekBar.getProgress()));
		
		return fieldValues;
	}
	
	
	
	// ***************************************************************************
	// Event : onBackPressed
	// ***************************************************************************
    @Override    
    public void onBackPressed() {    	
    	// This path sets no result, so the caller gets RESULT_CANCELED.
    	super.onBackPressed();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    
    
	// ***************************************************************************
	// Event : onOptionsItemSelected
	// ***************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar navigation icon arrives as the home item and is sent through onBackPressed
		// for the same exit animation.
		switch (item.getItemId()) {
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
		setContentView(R.layout.trigger_shake);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);        
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);        
        setSupportActionBar(toolbar);		
		
        // Composants			
		titleView = (TextView) findViewById(R.id.myTitle);
		seekBar = (SeekBar) findViewById(R.id.mySeekbar);
		// The listener must be attached before loadFields runs, so the values set there also go
		// through the minimum check and the title update.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Minimum 1
				if (progress < 1) {
					// A seek bar's lower bound is 0, so moving fully left would give 0; the value
					// is pushed back to 1 and the title shows 1. The nested setProgress(1) enters
					// this listener again with 1, and that call only updates the title.
					seekBar.setProgress(1);
					progress = 1;
				}
				
				// Example: progress 4 fills the title format with "4".
				String title = String.format(getString(R.string.trigger_shake_title), String.valueOf(progress));
				titleView.setText(title);
			}
		});
		
		// Chargement des champs
		loadFields();
	}
	
	
	
	// ***************************************************************************
	// Event : onCancelButtonClick
	// Permet d'annuler les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onCancelButtonClick(View view) {
		
		// Returns RESULT_CANCELED with no data and the usual slide-right animation.
		setResult(RESULT_CANCELED, null);		
        finish();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        
	}
	
	
	
	// ***************************************************************************
	// Event : onValidateButtonClick
	// Permet de valider les changements et de revenir à la dernière activité
	// ***************************************************************************
	@SuppressLint("DefaultLocale")
	public void onValidateButtonClick(View view) {
		
		// The listener keeps the progress between 1 and the maximum of 10, so no check is made
		// before building the result.
		String strTrigger = String.valueOf(seekBar.getProgress());
		// The description is trigger_shake_number formatted with the same value used as the
		// trigger.
		String strDescription = String.format(getString(R.string.trigger_shake_number), strTrigger);
		
        Intent intent = new Intent();
        
        intent.putExtra("requestMode", 1);
        intent.putExtra("requestType", triggerType);
        intent.putExtra("itemTrigger", strTrigger);
		intent.putExtra("itemDescription", strDescription);
        intent.putExtra("itemHash", itemHash);
        intent.putExtra("itemUpdate", isUpdate);
        intent.putExtra("itemFields", collectFields());
	    
	    // setResult must come before finish for the result to reach the caller.
	    setResult(RESULT_OK, intent);	    
	    finish();
	    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}

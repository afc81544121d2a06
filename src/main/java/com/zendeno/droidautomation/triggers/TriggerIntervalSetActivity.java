/*
 * Lets the user set an interval in hours, minutes and seconds with three number pickers, and
 * returns it to the calling activity as a trigger. onCreate sets each picker's range and two-digit
 * display before loadFields restores earlier values in edit mode. On validate, the three values
 * become a total in seconds, used as the trigger value, and a padded text description.
 * collectFields keeps the three values separately so the pickers can be refilled on a later edit.
 * A zero interval is refused with an error message and no result.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerIntervalSetActivity extends AppCompatActivity {

	// Constantes
	private static final int triggerType = TriggerType.TRIGGER_INTERVAL_SET.typeValue;
	
	// Composants
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;
	private boolean isUpdate = false;
	private String itemHash = null;	
	
	
	
	// ***************************************************************************
	// Classes privées
	// ***************************************************************************
    private class TwoDigitFormatter implements NumberPicker.Formatter {
		
		/**
		 * Pads single digits with a leading zero, so the pickers show 7 as "07"; values of two
		 * digits print unchanged.
		 */
		@Override
		@SuppressLint("DefaultLocale")
		public String format(int value) {
		    return String.format("%02d", value);
		}
    }
	
	
	
	// ***************************************************************************
	// loadFields
	// Permet de charger les différents champs à partir des valeurs reçues
	// ***************************************************************************
	private void loadFields() {
		
		Intent intent = getIntent();
		// Edit mode needs both the update flag and a non-null hash; otherwise the pickers stay at
		// their initial values.
		isUpdate = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");
		
		// Si modification
		if ((isUpdate) && (itemHash != null)) {
			
			HashMap<String, String> fieldValues = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			
			if (fieldValues != null) {
				// Keys "field1" to "field3" must match collectFields, in the order hours, minutes,
				// seconds.
				TextFieldUtils.setValue(hoursPicker, fieldValues.get("field1"));
				TextFieldUtils.setValue(minutesPicker, fieldValues.get("field2"));
				TextFieldUtils.setValue(secondsPicker, fieldValues.get("field3"));
			}
		}
	}

	
	
	// ***************************************************************************
	// collectFields
	// Permet de charger les valeurs des différents champs
	// ***************************************************************************
	private HashMap<String, String> collectFields() {
		
		HashMap<String, String> fieldValues = new HashMap<String, String>();
		
		// hoursPicker + minutesPicker + secondsPicker
		fieldValues.put("field1", String.valueOf(hoursPicker.getValue()));
		fieldValues.put("field2", String.valueOf(minutesPicker.getValue()));
		fieldValues.put("field3", String.valueOf(secondsPicker.getValue()));
		
		return fieldValues;
	}
	
	
	
	// ***************************************************************************
	// Event : onBackPressed
	// ***************************************************************************
    @Override    
    public void onBackPressed() {    	
    	super.onBackPressed();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    
    
	// ***************************************************************************
	// Event : onOptionsItemSelected
	// ***************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar navigation icon arrives as the home item and goes through onBackPressed, so
		// it gets the same slide-right exit.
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
		setContentView(R.layout.trigger_interval_set);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);        
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);        
        setSupportActionBar(toolbar);		

        hoursPicker = (NumberPicker) findViewById(R.id.numberPickerHours);
        hoursPicker.setFormatter(new TwoDigitFormatter());
        // Hours run 0 to 23, and minutes and seconds below run 0 to 59, so each part stays within
        // one clock unit.
        hoursPicker.setMaxValue(23);
        hoursPicker.setMinValue(0);
        
        minutesPicker = (NumberPicker) findViewById(R.id.numberPickerMinutes);
        minutesPicker.setFormatter(new TwoDigitFormatter());
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);
        
        secondsPicker = (NumberPicker) findViewById(R.id.numberPickerSeconds);
        secondsPicker.setFormatter(new TwoDigitFormatter());
        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        
        // Chargement des champs
     	loadFields();
	}
	
	
	
	// ***************************************************************************
	// Event : onCancelButtonClick
	// Permet d'annuler les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onCancelButtonClick(View view) {
		
		// Returns RESULT_CANCELED with no data, using the same slide-right animation as the back
		// path.
		setResult(RESULT_CANCELED, null);		
	    finish();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	
	
	// ***************************************************************************
	// Event : onValidateButtonClick
	// Permet de valider les changements et de revenir à la dernière activité
	// ***************************************************************************
	public void onValidateButtonClick(View view) {
		
		// Traitements
        int hours = hoursPicker.getValue();
        int minutes = minutesPicker.getValue();
        int seconds = secondsPicker.getValue();
        
        // Example: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725 seconds, and that total becomes the
        // trigger value.
        int totalSeconds = (hours * 3600) + (minutes * 60) + seconds;
        String trigger = String.valueOf(totalSeconds);
        
        String strHours = String.valueOf(hours);
        String strMinutes = String.valueOf(minutes);
        String strSeconds = String .valueOf(seconds);
        
        // This is the same padding as TwoDigitFormatter, so 1 h 2 min 5 s shows as "01", "02" and
        // "05" in the description.
        if (strHours.length() == 1) { strHours = "0" + strHours; };
        if (strMinutes.length() == 1) { strMinutes = "0" + strMinutes; };
        if (strSeconds.length() == 1) { strSeconds = "0" + strSeconds; };
        
        // The description is the title, a space, then each padded part followed by its unit string
        // from resources.
        String description = getString(R.string.trigger_interval_title) + " " 
           			+ strHours + getString(R.string.trigger_interval_hours) 
           			+ strMinutes + getString(R.string.trigger_interval_minutes)
           			+ strSeconds + getString(R.string.trigger_interval_seconds);
        
        // Vérification des champs
        boolean fieldsAreCorrect = false;
        
        // At least one part must be non-zero, so 00:00:00 is refused; the total must also be at
        // most 86400 seconds.
        if (((hours != 0) || (minutes != 0) || (seconds != 0)) && (totalSeconds <= 86400)) {
        	fieldsAreCorrect = true;
        }
		
		if (fieldsAreCorrect) {
			
	        // The result carries mode 1, the interval type, the total seconds as trigger and the
	        // padded description.
	        Intent intent = new Intent();
	        intent.putExtra("requestMode", 1);
	        intent.putExtra("requestType", triggerType);
	        intent.putExtra("itemTrigger", trigger);
			intent.putExtra("itemDescription", description);
	        intent.putExtra("itemHash", itemHash);
	        intent.putExtra("itemUpdate", isUpdate);
	        intent.putExtra("itemFields", collectFields());
		    
		    // setResult must come before finish for the caller to receive the result; the
		    // transition after finish sets the exit animation.
		    setResult(RESULT_OK, intent);		    
		    finish();
		    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		    
		} else {
			// After a refusal the activity stays open so the user can correct the pickers.
			DialogUtils.showMessage(TriggerIntervalSetActivity.this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}

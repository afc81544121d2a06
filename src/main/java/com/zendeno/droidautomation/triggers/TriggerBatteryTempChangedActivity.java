/*
 * Builds a battery-temperature trigger from a state spinner and a 1 to 100 seek bar read as
 * degrees Celsius, and returns it in the result intent. onCreate binds the views and installs a
 * listener that clamps the bar to at least 1. The listener shows the value in Celsius and in
 * Fahrenheit, converted through Conversions. loadItemFields then presets the bar to the current
 * battery temperature and, in update mode, restores the saved spinner and bar values.
 * onValidateButtonClick returns "state|degrees" as the trigger value and a label with both units
 * as the description.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerBatteryTempChangedActivity extends AppCompatActivity
{
	// Activity result requirement
	private static final int requestType = TriggerType.TRIGGER_BATTERY_TEMP.typeValue;

	/**
	 * Read from the launching intent and echoed back in the result for the receiver.
	 */
	private boolean itemUpdate = false;
	private String itemHash = null;

	// Layout views
	private Spinner batterySpinner = null;
	/**
	 * Shows the Celsius and Fahrenheit text and is updated only from the progress listener.
	 */
	private TextView batteryTempText = null;
	/**
	 * Range 0 to 100 set in loadItemFields; the listener never lets it rest below 1.
	 */
	private SeekBar batterySeekBar = null;
	
	/**
     * Load item fields for update process
     */
	private void loadItemFields()
	{
    	// Set current battery temperature
    	float actualTemp = BatteryInfo.getBatteryTemperature();
    	// The current temperature is rounded to whole degrees, e.g. 31.6 becomes 32. Values above
    	// the maximum of 100 are held at 100 by the SeekBar.
    	batterySeekBar.setMax(100);
    	batterySeekBar.setProgress(Math.round(actualTemp));
    	
    	// Get intent values
    	final Intent intent = getIntent();
    	// Restoring requires both the update flag and a hash; otherwise the current temperature
    	// stays as the default.
    	itemUpdate = intent.getBooleanExtra("itemUpdate", false);
    	itemHash = intent.getStringExtra("itemHash");
    	
    	if (itemUpdate && itemHash != null)
    	{
    		// Unchecked cast: keys must match those written by collectFields.
    		final HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
    		
    		if (itemFields != null)
        	{
    			// field1 is the spinner position and field2 the seek-bar progress in degrees, both
    			// as decimal strings.
    			TextFieldUtils.setValue(batterySpinner, itemFields.get("field1"));
    			TextFieldUtils.setValue(batterySeekBar, itemFields.get("field2"), 100);
        	}    		
    	}
	}
    
    /**
     * Collect informations for saving cal in update mode
     */
    private HashMap<String, String> collectFields()
    {
    	HashMap<String, String> fields = new HashMap<String, String>();
    	// Raw positions are stored so loadItemFields can restore each control directly.
    	fields.put("field1", String.valueOf(batterySpinner.getSelectedItemPosition()));
    	fields.put("field2", String.valueOf(batterySeekBar.getProgress()));
    	return fields;
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super so the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View view)
	{
		// No data is attached, so the receiver gets only the cancel code.
		setResult(Activity.RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trigger_battery_temp_changed);

		// Enable DefaultStatus
		CoreSettings settings = CoreSettings.getInstance();
		// The orientation comes from the shared CoreSettings instance.
		this.setRequestedOrientation(settings.getDefaultStatus(getApplicationContext()));
		
		// START - Restore Toolbar
		Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		mActionBarToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(mActionBarToolbar);		
		// END - Restore Toolbar
		
		// Get Layout view
		batterySpinner = (Spinner) findViewById(R.id.myBatterySpinner);
		batteryTempText = (TextView) findViewById(R.id.myBatteryField);
		batterySeekBar = (SeekBar) findViewById(R.id.myBatterySeekbar);
		
		// Installed before loadItemFields, so a programmatic progress change there also refreshes
		// the temperature label.
		batterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// A value of 0 snaps back to 1; the nested setProgress re-enters this method with
				// 1, which passes straight through.
				if (progress < 1)
				{
					progress = 1;
					seekBar.setProgress(progress);
				}

				// Defining vars
				float celsiusTemp = com.zendeno.libs.commons.Conversions.intToFloat(progress);
				// The Celsius part is the integer progress and the Fahrenheit part is the float
				// result of Conversions.celsiusToFahrenheit printed by String.valueOf; e.g.
				// progress 30 shows "30 °C / " followed by that converted value and " °F".
				String temp = String.valueOf(progress) + " \u00B0C / " + String.valueOf(com.zendeno.libs.commons.Conversions.celsiusToFahrenheit(celsiusTemp)) + " \u00B0F";

				// Setting text
				batteryTempText.setText(temp);
			}
		});
		
		// Load item fields
		loadItemFields();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
			{
				// Up goes through onBackPressed so it uses the same exit animation.
				this.onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("DefaultLocale")
	public void onValidateButtonClick(View view)
	{
		// Get field values
		String batteryState = String.valueOf(batterySpinner.getSelectedItemPosition());
		// Despite its name, this holds the temperature in whole degrees Celsius, taken from the
		// seek bar.
		String batteryLevel = String.valueOf(batterySeekBar.getProgress());

		// Build item fields
		String triggerValue;
		String triggerName;

		// The spinner position indexes trigger_battery_temp_state_arrays, so the two must stay
		// aligned.
		String[] options = getResources().getStringArray(R.array.trigger_battery_temp_state_arrays);

		int celsiusInt = batterySeekBar.getProgress();
		// The same conversion path as the listener, so the description matches the label shown on
		// screen.
		float celsiusTemp = com.zendeno.libs.commons.Conversions.intToFloat(celsiusInt);

		// Joined with "|"; e.g. spinner position 1 and 40 degrees give "1|40".
		triggerValue = batteryState + "|" + batteryLevel;
		triggerName = options[batterySpinner.getSelectedItemPosition()] + " " + String.valueOf(celsiusInt) + " \u00B0C / " + String.valueOf(com.zendeno.libs.commons.Conversions.celsiusToFahrenheit(celsiusTemp)) + " \u00B0F";

		// Build intent
		Intent intent = new Intent();
		intent.putExtra("requestMode", 1);
		intent.putExtra("requestType", requestType);
		intent.putExtra("itemTrigger", triggerValue);
		intent.putExtra("itemDescription", triggerName);
		intent.putExtra("itemHash", itemHash);
		intent.putExtra("itemUpdate", itemUpdate);
		// The raw field map returned for later editing.
		intent.putExtra("itemFields", collectFields());

		// Close activity
		setResult(Activity.RESULT_OK, intent);
		// finish comes before overridePendingTransition so the animation applies to closing.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}

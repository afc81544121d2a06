/*
 * Builds a weekly time trigger from seven day toggles and a 24-hour time picker, and returns it to
 * the caller in the result intent. onCreate binds the views, presets the picker to the current
 * time, hides a warning panel when a given package is absent, and then calls loadItemFields. In
 * update mode, loadItemFields overwrites those defaults with the saved "itemFields" values.
 * onValidateButtonClick requires at least one checked day. It then returns an encoded value from
 * buildTriggerValue and a readable "HH:MM - days" label from buildDescription. It also returns the
 * raw widget state from collectFields, so the screen can be refilled on a later edit.
 */
package com.zendeno.droidautomation.triggers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.Calendar;
import java.util.HashMap;

public class TriggerAlarmSetActivity extends AppCompatActivity
{
	// Activity result requirement
	private static final int requestType = TriggerType.TRIGGER_ALARM_SET.typeValue;

	/**
	 * Read from the launching intent and echoed back in the result so the receiver can tell an
	 * edit from a new item.
	 */
	private boolean itemUpdate = false;
	/**
	 * Taken from the launching intent; when it is null, no saved fields are restored.
	 */
	private String itemHash = null;

	/**
	 * The toggles run Monday to Sunday, and that order fixes both the field1 to field7 keys and
	 * the digit order in buildTriggerValue.
	 */
	private ToggleButton mondayToggle;
	private ToggleButton tuesdayToggle;
	private ToggleButton wednesdayToggle;
	private ToggleButton thursdayToggle;
	private ToggleButton fridayToggle;
	private ToggleButton saturdayToggle;
	private ToggleButton sundayToggle;
	
	/**
	 * Supplies hour and minute to collectFields, buildTriggerValue and buildDescription.
	 */
	private TimePicker timePicker;
	
	// Samsung Smart Manager requirement
	private LinearLayout warningLayout;
	
	/**
     * Load item fields for update process
     */
    private void loadItemFields()
	{		
    	// Get intent values
    	final Intent intent = getIntent();
    	// Restoring happens only for an update that carries a hash; otherwise the current-time
    	// defaults set in onCreate remain.
    	itemUpdate = intent.getBooleanExtra("itemUpdate", false);
    	itemHash = intent.getStringExtra("itemHash");
    	
    	if (itemUpdate && itemHash != null)
    	{
    		// Unchecked cast: keys must match those written by collectFields.
    		final HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
    		
    		if (itemFields != null)
        	{
    			// field1 to field7 are the day states as the strings "true" or "false", from
    			// String.valueOf on isChecked.
    			TextFieldUtils.setValue(mondayToggle, itemFields.get("field1"));
    			TextFieldUtils.setValue(tuesdayToggle, itemFields.get("field2"));
    			TextFieldUtils.setValue(wednesdayToggle, itemFields.get("field3"));
    			TextFieldUtils.setValue(thursdayToggle, itemFields.get("field4"));
    			TextFieldUtils.setValue(fridayToggle, itemFields.get("field5"));
    			TextFieldUtils.setValue(saturdayToggle, itemFields.get("field6"));
    			TextFieldUtils.setValue(sundayToggle, itemFields.get("field7"));
    			// field8 and field9 are the hour and minute, restored together into the picker.
    			TextFieldUtils.setValue(timePicker, itemFields.get("field8"), itemFields.get("field9"));
        	}    		
    	}
	}
    
    /**
     * Collect informations for saving cal in update mode
     */
    private HashMap<String, String> collectFields()
    {
    	HashMap<String, String> fields = new HashMap<String, String>();
    	// Raw widget state, unlike the encoded trigger value, so each control can be restored one
    	// to one.
    	fields.put("field1", String.valueOf(mondayToggle.isChecked()));
    	fields.put("field2", String.valueOf(tuesdayToggle.isChecked()));
    	fields.put("field3", String.valueOf(wednesdayToggle.isChecked()));
    	fields.put("field4", String.valueOf(thursdayToggle.isChecked()));
    	fields.put("field5", String.valueOf(fridayToggle.isChecked()));
    	fields.put("field6", String.valueOf(saturdayToggle.isChecked()));
    	fields.put("field7", String.valueOf(sundayToggle.isChecked()));
    	// getCurrentHour is 0 to 23 and getCurrentMinute is 0 to 59, stored unpadded, e.g. "7" and
    	// "5".
    	fields.put("field8", String.valueOf(timePicker.getCurrentHour()));
    	fields.put("field9", String.valueOf(timePicker.getCurrentMinute()));
    	return fields;
    }
    
    /**
     * Build trigger field from selected values
     */
    private String buildTriggerValue()
    {
    	// Builds a seven-digit bit string with Monday first; e.g. Monday and Friday checked gives
    	// "1000100".
    	String days = (mondayToggle.isChecked() ? "1" : "0") +
    			(tuesdayToggle.isChecked() ? "1" : "0") +
    			(wednesdayToggle.isChecked() ? "1" : "0") +
    			(thursdayToggle.isChecked() ? "1" : "0") + 
    			(fridayToggle.isChecked() ? "1" : "0") +
    			(saturdayToggle.isChecked() ? "1" : "0") +
    			(sundayToggle.isChecked() ? "1" : "0");
    	
    	// Unlike buildDescription, hour and minute are not zero-padded, so 07:05 becomes "7" and
    	// "5".
    	String hours = String.valueOf(timePicker.getCurrentHour());
    	String minutes = String.valueOf(timePicker.getCurrentMinute());
		
    	// Result layout is the encoded day string, then ";", then hour ":" minute; e.g.
    	// Conversions.encode("1000100") followed by ";7:5".
    	return com.zendeno.libs.commons.Conversions.encode(days) + ";" + hours + ":" + minutes;
    }
    
    /**
     * Build trigger description from selected values
     */
    private String buildDescription()
    {
    	String description;
    	String hours = String.valueOf(timePicker.getCurrentHour());
    	String minutes = String.valueOf(timePicker.getCurrentMinute());
    	
    	// Pads single digits to two, so hour 7 and minute 5 give "07" and "05".
    	if (hours.length() == 1)
    	{
    		hours = "0" + hours;
    	}
    	if (minutes.length() == 1)
    	{
    		minutes = "0" + minutes;
    	}
    	
    	// The time prefix comes first; e.g. "07:05 - ".
    	description = hours + ":" + minutes + " - ";
    	// Each checked day adds its localized label and a comma, in Monday-to-Sunday order.
    	if (mondayToggle.isChecked())
		{
			description += getString(R.string.toggle_monday) + ",";
		}
		if (tuesdayToggle.isChecked())
		{
			description += getString(R.string.toggle_tuesday) + ",";
		}
		if (wednesdayToggle.isChecked())
		{
			description += getString(R.string.toggle_wednesday) + ",";
		}
		if (thursdayToggle.isChecked())
		{
			description += getString(R.string.toggle_thursday) + ",";
		}
		if (fridayToggle.isChecked())
		{
			description += getString(R.string.toggle_friday) + ",";
		}
		if (saturdayToggle.isChecked())
		{
			description += getString(R.string.toggle_saturday) + ",";
		}
		if (sundayToggle.isChecked())
		{
			description += getString(R.string.toggle_sunday) + ",";
		}
		// Drops the last character, which after validation is the trailing comma; e.g. "07:05 - "
		// plus the Monday and Friday labels loses its final comma.
		if (!description.isEmpty())
		{
			description = description.substring(0, description.length() - 1);
		}
    	
    	// Used as the item's readable description in the result.
    	return description;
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
		setContentView(R.layout.trigger_alarm_set);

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
		mondayToggle = (ToggleButton) findViewById(R.id.toggleButton0);
		tuesdayToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		wednesdayToggle = (ToggleButton) findViewById(R.id.toggleButton2);
		thursdayToggle = (ToggleButton) findViewById(R.id.toggleButton3);
		fridayToggle = (ToggleButton) findViewById(R.id.toggleButton4);
		saturdayToggle = (ToggleButton) findViewById(R.id.toggleButton5);
		sundayToggle = (ToggleButton) findViewById(R.id.toggleButton6);
		
		timePicker = (TimePicker) findViewById(R.id.myTimePicker);
		// Shows the picker in 24-hour form, matching the 0 to 23 hour values that are stored and
		// described.
		timePicker.setIs24HourView(true);
		
		// A new item defaults to the current hour and minute; loadItemFields runs afterwards so
		// saved values win in update mode.
		Calendar cal = Calendar.getInstance();
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		// Samsung Smart Manager requirement
		if (!AppUtils.isPackageInstalled("com.samsung.android.sm"))
		{
			// The warning panel is hidden only when the package is not installed; otherwise it
			// stays as the layout defines it.
			warningLayout = (LinearLayout) findViewById(R.id.myWarningSamsungSmartManager);
			warningLayout.setVisibility(View.GONE);
		}
		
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

	public void onValidateButtonClick(View view)
	{
		// Define vars
		String triggerName;
		// Both values are filled only after validation passes.
		String triggerValue;

		// Check mandatory fields
		if (!
			(mondayToggle.isChecked()
			|| tuesdayToggle.isChecked()
			|| wednesdayToggle.isChecked()
			|| thursdayToggle.isChecked()
			|| fridayToggle.isChecked()
			|| saturdayToggle.isChecked()
			|| sundayToggle.isChecked()
			)
		   )
		{
			// With no day checked, the error is shown and the screen stays open.
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
			return;
		}
		// Build trigger values fields
		else
		{
			// Both builders read the current widget state, so they agree with what collectFields
			// stores.
			triggerValue = buildTriggerValue();
			triggerName = buildDescription();
		}
			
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

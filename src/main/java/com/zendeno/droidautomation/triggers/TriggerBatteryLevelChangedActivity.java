/*
 * Builds a battery-level trigger from a state spinner and a 1 to 100 percent seek bar, and returns
 * it in the result intent. onCreate binds the views and installs a seek-bar listener that clamps
 * the value to at least 1 and mirrors it as "N %" in a label. It then calls loadItemFields, which
 * presets the bar to the current battery level and, in update mode, restores the saved spinner and
 * bar values. onValidateButtonClick returns "state|level" as the trigger value and the state label
 * plus the percentage as the description.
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

public class TriggerBatteryLevelChangedActivity extends AppCompatActivity
{
	// Activity result requirement
	private static final int requestType = TriggerType.TRIGGER_BATTERY_LEVEL.typeValue;

	/**
	 * Read from the launching intent and echoed back in the result for the receiver.
	 */
	private boolean itemUpdate = false;
	private String itemHash = null;

	// Layout views
	private Spinner batterySpinner = null;
	/**
	 * Shows the seek-bar value and is updated only from the progress listener.
	 */
	private TextView batteryPercentText = null;
	/**
	 * Range 0 to 100 set in loadItemFields, though the listener never lets it rest below 1.
	 */
	private SeekBar batterySeekBar = null;
	
	/**
     * Load item fields for update process
     */
	private void loadItemFields()
	{
    	// Set current battery level
    	batterySeekBar.setMax(100);
    	// The battery level is treated as a fraction and scaled to a percentage; e.g. 0.456 rounds
    	// to 46. This runs before restoring, so saved values take priority in update mode.
    	batterySeekBar.setProgress(Math.round(BatteryInfo.getBatteryLevel() * 100.0F));
    	
    	// Get intent values
    	final Intent intent = getIntent();
    	// Restoring requires both the update flag and a hash.
    	itemUpdate = intent.getBooleanExtra("itemUpdate", false);
    	itemHash = intent.getStringExtra("itemHash");
    	
    	if (itemUpdate && itemHash != null)
    	{
    		// Unchecked cast: keys must match those written by collectFields.
    		final HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
    		
    		if (itemFields != null)
        	{
    			// field1 is the spinner position and field2 the seek-bar progress, both as decimal
    			// strings.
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
		setContentView(R.layout.trigger_battery_level_changed);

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
		batteryPercentText = (TextView) findViewById(R.id.myBatteryPercent);
		// All views are bound before the listener and loadItemFields, which both use them.
		batterySeekBar = (SeekBar) findViewById(R.id.myBatterySeekbar);
		
		// Installed before loadItemFields, so a programmatic progress change there also updates
		// the percentage label.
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
				// Zero is not allowed: a drag to 0 snaps back to 1 and shows "1 %". The nested
				// setProgress re-enters this method with 1, which passes straight through.
				if (progress < 1)
				{
					progress = 1;
					seekBar.setProgress(progress);
				}

				// Defining vars
				String batteryPercent = String.valueOf(progress) + " %";

				// Setting text
				batteryPercentText.setText(batteryPercent);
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
		// Read after the listener's clamp, so it is 1 to 100 in normal use.
		String batteryLevel = String.valueOf(batterySeekBar.getProgress());

		// Build item fields
		String triggerValue;
		String triggerName;

		String[] options = getResources().getStringArray(R.array.trigger_battery_level_state_arrays);

		// Joined with "|"; e.g. spinner position 0 and level 30 give "0|30", and the description
		// becomes options[0] plus " 30%".
		triggerValue = batteryState + "|" + batteryLevel;
		// The spinner position indexes trigger_battery_level_state_arrays, so the two must stay
		// aligned.
		triggerName = options[batterySpinner.getSelectedItemPosition()] + " " + batteryLevel + "%";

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

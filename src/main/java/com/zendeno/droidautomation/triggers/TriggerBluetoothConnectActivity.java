/*
 * Builds a trigger for a Bluetooth device identified by its MAC address and returns it in the
 * result intent. The address is typed into a text field, or picked through an activity started
 * with an implicit action and request code 1, whose result onActivityResult writes into the field.
 * In update mode, loadItemFields restores the saved text. onValidateButtonClick uppercases the
 * address and rejects it if it is empty or fails CoordinateValidator.isValidMacAddress. It then
 * returns the address as both the trigger value and the description.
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
import android.widget.Button;
import android.widget.EditText;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class TriggerBluetoothConnectActivity extends AppCompatActivity
{
	// Activity result requirement
	private static final int requestType = TriggerType.TRIGGER_BLUETOOTH_DEVICE_CONNECTED.typeValue;

	/**
	 * Read from the launching intent and echoed back in the result for the receiver.
	 */
	private boolean itemUpdate = false;
	/**
	 * Taken from the launching intent; when it is null, no saved text is restored.
	 */
	private String itemHash = null;
	
	// Layout fields
	private EditText macAddressField;
	private Button searchButton;
	
	/**
     * Load item fields for update process
     */
    private void loadItemFields()
	{		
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
    			// field1 is the address text as typed, not uppercased.
    			TextFieldUtils.setValue(macAddressField, itemFields.get("field1"));
        	}    		
    	}
	}
    
    /**
     * Collect informations for saving cal in update mode
     */
    private HashMap<String, String> collectFields()
    {
    	HashMap<String, String> fields = new HashMap<String, String>();
    	// Stores the raw field text, so its case can differ from the uppercased itemTrigger.
    	fields.put("field1", macAddressField.getText().toString());
    	return fields;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1, the code used by
        // onSelectBluetoothDeviceClick, is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            String address = data.getStringExtra("BluetoothMacAddress");
            // A missing or empty address leaves whatever the user already typed.
            if ((address != null) && (!address.isEmpty())) {
                macAddressField.setText(address);
                // Moves the cursor to the end of the inserted address.
                macAddressField.setSelection(address.length());
            }
        }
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
		setContentView(R.layout.trigger_bluetooth_connect);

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
		macAddressField = (EditText) findViewById(R.id.myMAC);
		searchButton = (Button) findViewById(R.id.mySearchButton);
		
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

	public void onSelectBluetoothDeviceClick(View view)
	{
        Intent startActivityIntent = new Intent();
        // Resolved by action only, so whichever activity declares this action handles the request.
        startActivityIntent.setAction("com.zendeno.droidautomation.SELECT_BLUETOOTH_DEVICE");

        try {

            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(startActivityIntent, 1);
        }
        catch (Exception e)
        {
            // If no activity can be started, for instance when none declares the action, the
            // exception is caught and a generic error is shown.
            DialogUtils.showMessage(this, getString(R.string.error));
        }
	}

	@SuppressLint("DefaultLocale")
	public void onValidateButtonClick(View view)
	{
		// Get field values
		String triggerMacAddress = macAddressField.getText().toString().toUpperCase();

		// Check for MAC address field
		if (triggerMacAddress.isEmpty())
		{
			// An empty field is reported with its own message before format checking.
			DialogUtils.showMessage(this, getString(R.string.err_mac_address_is_empty));
			return;
		}
		else if (!CoordinateValidator.isValidMacAddress(triggerMacAddress) && !triggerMacAddress.isEmpty())
		{
			// A failed format check shows the error and keeps the screen open.
			DialogUtils.showMessage(this, getString(R.string.err_incorrect_mac_address));
			return;
		}

		// Build intent
		Intent intent = new Intent();
		intent.putExtra("requestMode", 1);
		intent.putExtra("requestType", requestType);
		// The uppercased address is used both as the trigger value and as the description.
		intent.putExtra("itemTrigger", triggerMacAddress);
		intent.putExtra("itemDescription", triggerMacAddress);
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

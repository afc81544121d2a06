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

/**
 * Editor for the "Bluetooth device disconnected" trigger. On success it returns the upper-cased
 * MAC address to the caller, using requestMode 1 and this trigger's requestType.
 */
public class TriggerBluetoothDisconnectActivity extends AppCompatActivity {

    private final static int requestType = TriggerType.TRIGGER_BLUETOOTH_DEVICE_DISCONNECTED.typeValue;

    private EditText macField;
    private Button searchButton;
    private boolean updateMode = false;
    private String itemHash = null;

    /**
     * Load data from Intent and display data in view (used in Update Mode)
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        // The form is prefilled only when the caller sends both itemUpdate=true and an itemHash.
        // The hash is passed back unchanged in the result.
        updateMode = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        if (updateMode && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> valueFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (valueFields != null) {
                // "field1" must stay in step with the key written by collectFields.
                TextFieldUtils.setValue(macField, valueFields.get("field1"));
            }
        }
    }

    /**
     * Collect all fields value and return an HashMap
     * @return An HashMap with all fields value
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> map = new HashMap<>();
        // Stores the text exactly as typed, not upper-cased. Reopening the editor therefore shows
        // the user's own input, while itemTrigger carries the upper-cased form.
        map.put("field1", macField.getText().toString());
        return map;
    }

    //
    // Activity result (Search button)
    //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // Request code 1 is the one used by onSelectBluetoothDeviceClick. Results for any
            // other code are ignored.
            if (requestCode == 1) {
                // Check data
                String mac_address = intent.getStringExtra("BluetoothMacAddress");
                if (mac_address != null) {
                    if (!mac_address.isEmpty()) {
                        // OK
                        macField.setText(mac_address);
                        // Puts the cursor at the end of the inserted address.
                        macField.setSelection(mac_address.length());
                    }
                }
            }
        }
    }

    //
    // Mode: Back Button pressed then apply animation
    //
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //
    // onClick: Cancel button
    //
    public void onCancelButtonClick(View v) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        // The transition override must come right after finish() to apply to this exit.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //
    // onCreate
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout file
        setContentView(R.layout.trigger_bluetooth_disconnect);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));
        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);
        // Init things
        macField = (EditText) findViewById(R.id.myMAC);
        searchButton = (Button) findViewById(R.id.mySearchButton);
        // Load data from intent
        loadFromIntent();
    }

    //
    // Mode: Toolbar Back button
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow goes through onBackPressed so it gets the same exit animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    //
    // onClick: Search button
    //
    public void onSelectBluetoothDeviceClick(View view) {
        Intent intent = new Intent();
        // This is an implicit action. If nothing handles it, startActivityForResult throws, and
        // the catch shows a generic error instead of crashing.
        intent.setAction("com.zendeno.droidautomation.SELECT_BLUETOOTH_DEVICE");
        try {
            startActivityForResult(intent, 1);
        } catch (Exception err) {
            DialogUtils.showDialog(this, getString(R.string.error));
        }
    }

    //
    // onClick: Validate button
    //
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View v) {
        // Upper-casing before validation makes "aa:bb:..." and "AA:BB:..." produce the same
        // trigger value. It uses the default locale, hence the DefaultLocale suppression.
        String mac_str = macField.getText().toString().toUpperCase();

        if (mac_str.isEmpty()) {
            DialogUtils.showDialog(this, getString(R.string.err_mac_address_is_empty));
        } else if (!CoordinateValidator.isValidMacAddress(mac_str) && !mac_str.isEmpty()) {
            DialogUtils.showDialog(this, getString(R.string.err_incorrect_mac_address));
        } else {
            // Validate, send result back
            Intent intent = new Intent();
            intent.putExtra("requestMode", 1);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTrigger", mac_str);
            // The MAC address serves as both the trigger value and the description.
            intent.putExtra("itemDescription", mac_str);
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", updateMode);
            intent.putExtra("itemFields", collectFields());
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

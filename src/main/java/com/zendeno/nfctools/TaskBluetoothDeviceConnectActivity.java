/*
 * Edits a Bluetooth device-connect task whose single value is a MAC address, typed by hand or
 * chosen through an external device picker. onCreate binds the views and then calls
 * loadItemFields, which in update mode fills the MAC field from the launching intent.
 * onSelectBluetoothDeviceClick starts the picker with request code 1, and onActivityResult copies
 * the returned address into the field. onValidateButtonClick upper-cases the text and checks it is
 * neither empty nor malformed. It then returns the address as both task value and description,
 * together with the item hash, update flag and field map. A permission warning for this task type
 * is shown on each resume.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskBluetoothDeviceConnectActivity extends BasePermissionActivity {

    /**
     * Reported as requestType and used to pick which permission warning to show.
     */
    private static final int taskType = TaskType.TASK_BLUETOOTH_DEVICE_CONNECT.id;

    private EditText macField;
    private Button searchButton;

    // Mode (update or create) and current item ID (if update mode)
    private boolean updateMode = false;
    /**
     * Null when creating a new item; returned as received so the caller can match an update.
     */
    private String itemHash = null;

    /**
     * Fills macField only when the update flag is set and a hash is present; a missing map leaves
     * the field empty. Must run after macField is bound.
     */
    private void loadItemFields() {
        Intent myIntent = getIntent();
        updateMode = myIntent.getBooleanExtra("itemUpdate", false);
        itemHash = myIntent.getStringExtra("itemHash");
        if (updateMode && itemHash != null) {
            // Unchecked cast; a Serializable extra of another type throws ClassCastException here.
            HashMap<String, String> fields = (HashMap<String, String>) myIntent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(macField, fields.get("field1"));
            }
        }
    }

    /**
     * Stores the field text as typed, not upper-cased, so reopening the item shows exactly what
     * was entered.
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> resultFields = new HashMap<>();
        resultFields.put("field1", macField.getText().toString());
        return resultFields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only successful results are used; a cancelled picker leaves the field untouched.
        if (resultCode == RESULT_OK) {
            // The 1 matches the request code that onSelectBluetoothDeviceClick passes to
            // startActivityForResult.
            if (requestCode == 1) { // Bluetooth device selection
                String macAddress = intent.getStringExtra("BluetoothMacAddress");
                if (macAddress != null && !macAddress.isEmpty()) {
                    macField.setText(macAddress);
                    // Places the cursor after the inserted address, e.g. at index 17 for
                    // "AA:BB:CC:DD:EE:FF".
                    macField.setSelection(macAddress.length());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed finishes the activity, replacing the default exit
        // transition with the slide-right pair.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Cancelling returns no data to the caller.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_bluetooth_device_connect);

        // Applies the app-wide orientation from AppConfig.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // With the toolbar as the action bar, its arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);

        // Get views
        macField = findViewById(R.id.myMAC);
        searchButton = findViewById(R.id.mySearchButton);

        // Load item fields (update mode)
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The arrow follows the same path as the back key, including its animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on every resume, so permissions granted elsewhere are picked up.
        showPermissionWarning(taskType);
    }

    /**
     * Chooses the picker by AppConfig first, then by whether another package is installed; each
     * successful launch returns early, so the dialog at the end appears only on failure. errorId
     * is assigned on every path that reaches the dialog.
     */
    public void onSelectBluetoothDeviceClick(View view) {
        int errorId;

        if(AppConfig.getInstance().isDroidAutomation()) {
            // Build in app
            Intent nfctasksIntent = new Intent();
            nfctasksIntent.setAction("com.zendeno.droidautomation.SELECT_BLUETOOTH_DEVICE");
            try {
                // If no activity handles the action, startActivityForResult throws, and the catch
                // below picks the error message.
                startActivityForResult(nfctasksIntent, 1);
                return;
            } catch (Exception e) {
                errorId = R.string.error;
            }

        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            // Build in core tasks
            Intent nfctasksIntent = new Intent();
            nfctasksIntent.setAction("com.zendeno.nfctasks.SELECT_BLUETOOTH_DEVICE");
            try {
                startActivityForResult(nfctasksIntent, 1);
                return;
            } catch (Exception e) {
                // The package is installed but failed to handle the action, so the message asks
                // for an update rather than an install.
                errorId = R.string.need_update_nfctasks;
            }

        } else {
            // Tasks / core tasks not found
            errorId = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(this, getString(errorId));
    }

    /**
     * toUpperCase below uses the default locale, which is what triggers this lint check.
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        // Upper-cased before checking, so "aa:bb:cc:dd:ee:ff" is validated and returned as
        // "AA:BB:CC:DD:EE:FF".
        String macAddress = macField.getText().toString().toUpperCase();

        // Emptiness is checked first so that an empty field gets its own message instead of the
        // invalid-format one.
        if (macAddress.isEmpty()) {
            // MAC address field is empty
            DialogUtils.showMessage(this, getString(R.string.err_mac_address_is_empty));

        } else if (!CoordinateValidator.isValidMacAddress(macAddress) && !macAddress.isEmpty()) {
            // Incorrect MAC address
            DialogUtils.showMessage(this, getString(R.string.err_incorrect_mac_address));

        } else {
            // Validate entry
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            // The normalized address serves as both the task value and the visible description.
            resultIntent.putExtra("itemTask", macAddress);
            resultIntent.putExtra("itemDescription", macAddress);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", updateMode);
            // The field map holds the raw text, unlike itemTask, which holds the upper-cased form.
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

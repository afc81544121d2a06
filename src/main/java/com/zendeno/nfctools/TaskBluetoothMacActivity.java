/*
 * Shared editor for tasks whose value is a Bluetooth MAC address; subclasses only pass their task
 * type to the constructor. onCreate binds the address field, and loadItemFields refills it for an
 * edited item. A device can be picked through an external selection screen started with request
 * code 1, whose result fills the field. onValidateButtonClick upper-cases and checks the address,
 * then returns it as both task and description with the item's hash and update flag.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Base of the task editors whose value is a Bluetooth MAC address, typed or picked through the
 * device-selection screen (the shape of TaskBluetoothDeviceConnectActivity). Only the task type
 * differs.
 */
public abstract class TaskBluetoothMacActivity extends BasePermissionActivity {

    // Task type of the subclass
    private final int taskType;

    // Views
    private EditText macField;

    // Extras values
    private boolean isUpdate = false;
    /**
     * Read in loadItemFields and echoed back on validate, so the caller can match the edited item.
     */
    private String itemHash = null;

    /**
     * Protected so only subclasses construct it. Each one fixes the type shown in the permission
     * warning and returned as requestType.
     */
    protected TaskBluetoothMacActivity(int taskType) {
        this.taskType = taskType;
    }

    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // field1 holds the raw text saved by buildItemFields, so the field is restored
                // exactly as last typed.
                TextFieldUtils.setValue(macField, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Saves the text as typed, before the upper-casing done on validate, so reopening the
        // editor shows the user's own form.
        fields.put("field1", macField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 is the device selection; an empty address leaves the text untouched
        if (resultCode == RESULT_OK && requestCode == 1) {
            String macAddress = intent.getStringExtra("BluetoothMacAddress");
            if (macAddress != null && !macAddress.isEmpty()) {
                macField.setText(macAddress);
                // Moves the cursor to the end of the new address so typing continues after it.
                macField.setSelection(macAddress.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same views as the Bluetooth connect editor
        setContentView(R.layout.task_bluetooth_device_connect);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        macField = (EditText) findViewById(R.id.myMAC);

        // Runs after macField is found, since it writes into it.
        loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the subclass's task type, so each editor warns about its own permissions.
        showPermissionWarning(taskType);
    }

    /**
     * The in-app selection is used in the automation build, otherwise the tasks package if it is
     * installed; else the user is asked to install it.
     */
    public void onSelectBluetoothDeviceClick(View view) {
        int errorId;

        // In the automation build only the in-app selection is tried, and the companion package
        // check is skipped.
        if (AppConfig.getInstance().isDroidAutomation()) {
            try {
                // If no activity answers this action, the start throws and the catch picks the
                // generic error shown below. On success, the return skips the message.
                startActivityForResult(new Intent("com.zendeno.droidautomation.SELECT_BLUETOOTH_DEVICE"), 1);
                return;
            } catch (Exception e) {
                errorId = R.string.error;
            }
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            try {
                // A failed start here selects R.string.need_update_nfctasks instead of the generic
                // error.
                startActivityForResult(new Intent("com.zendeno.nfctasks.SELECT_BLUETOOTH_DEVICE"), 1);
                return;
            } catch (Exception e) {
                errorId = R.string.need_update_nfctasks;
            }
        } else {
            // Without the companion package nothing is started and only the message is shown.
            errorId = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(this, getString(errorId));
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        // Upper-cased so that a-f and A-F are the same address
        String macAddress = macField.getText().toString().toUpperCase();

        // Empty input gets its own message before the format check.
        if (macAddress.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_mac_address_is_empty));
        } else if (!CoordinateValidator.isValidMacAddress(macAddress)) {
            DialogUtils.showMessage(this, getString(R.string.err_incorrect_mac_address));
        } else {
            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            // The upper-cased address is both the task value and the description.
            data.putExtra("itemTask", macAddress);
            data.putExtra("itemDescription", macAddress);
            // The hash and update flag are returned as they arrived
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

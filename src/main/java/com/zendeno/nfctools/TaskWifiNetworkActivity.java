/*
 * Edits a task that connects to a Wi-Fi network. onCreate finds the SSID, security and password
 * views, and loadItemData refills them when an existing item is edited. The SSID can also be
 * picked through the automation app or NFC Tasks, whose answer comes back on request code 1 in
 * onActivityResult. onValidateButtonClick checks the fields and joins the SSID and password for
 * secured networks. It returns the task, the security extra, the description and the raw field map
 * used for the next edit.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Editor of the connect-to-Wi-Fi task. The security spinner position goes out as itemTaskExtra
 * ("0" open, "1" WEP, "2" WPA), which the runner turns into the OPEN, WEP or WPA task; the task
 * string is the SSID, or "SSID/password" for WEP and WPA. field1 keeps the SSID, field2 the
 * security position and field3 the password.
 */
public class TaskWifiNetworkActivity extends BasePermissionActivity {

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static final int requestType = TaskType.TASK_WIFI_NETWORK.id;

    /**
     * Looked up in onCreate; every other method uses them only after that.
     */
    private EditText networkNameField;
    private Spinner securitySpinner;
    private EditText passwordField;

    /**
     * Taken from the launching intent and sent back unchanged in the result, so the caller can
     * tell an edit from a new item.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadItemData(){
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate",false);
        itemHash = intent.getStringExtra("itemHash");

        // Fields are restored only for an update that carries a hash; the spinner gets its
        // position back from the field2 text that buildItemFields wrote, for example "2" for WPA.
        if(isUpdate && itemHash != null){
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if(fields != null) {
                TextFieldUtils.setValue(networkNameField, fields.get("field1"));
                TextFieldUtils.setValue(securitySpinner, fields.get("field2"));
                TextFieldUtils.setValue(passwordField, fields.get("field3"));
            }
        }
    }

    private HashMap<String,String> buildItemFields(){
        HashMap<String,String> fields = new HashMap<>();
        fields.put("field1",networkNameField.getText().toString());
        // The position is stored as text, for example "1" for WEP, which is the form loadItemData
        // gives back to the spinner.
        fields.put("field2",String.valueOf(securitySpinner.getSelectedItemPosition()));
        // The password is saved even for an open network, so switching back to WEP or WPA on the
        // next edit finds it again.
        fields.put("field3",passwordField.getText().toString());
        return fields;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the network picker; a missing or empty SSID leaves the text as it is.
        if(resultCode == Activity.RESULT_OK && requestCode == 1 && data != null){
            // WiFiSSID is the extra the network picker answers with; a missing or empty value
            // leaves the typed SSID untouched.
            String data_result = data.getStringExtra("WiFiSSID");
            if(data_result != null && !data_result.isEmpty()) {
                networkNameField.setText(data_result);
                // Puts the cursor at the end of the picked SSID.
                networkNameField.setSelection(data_result.length());
            }
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onCancelButtonClick(View view){
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_wifi_network);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        networkNameField = (EditText) findViewById(R.id.myText);
        securitySpinner = (Spinner) findViewById(R.id.securitySpinner);
        passwordField = (EditText) findViewById(R.id.myPassword);

        // Runs after the views are looked up, since it writes into them.
        loadItemData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(requestType);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onSelectWiFiSSIDClick(View view) {

        // Default message; each failing branch overwrites it, and a successful launch returns
        // before the dialog.
        int errorMsg = R.string.error;

        // Same order as the forget-network task: the automation app first, then NFC Tasks.
        if(AppConfig.getInstance().isDroidAutomation()) {
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.SELECT_WIFI_NETWORK");

            try {
                // The answer arrives in onActivityResult on request code 1, carrying the WiFiSSID
                // extra.
                startActivityForResult(intent, 1);
                return;
            } catch (Exception e) { errorMsg = R.string.error; }
        } else if(AppUtils.isPackageInstalled("com.zendeno.nfctasks")){
            Intent intent = new Intent();
            intent.setAction("com.zendeno.nfctasks.SELECT_WIFI_NETWORK");

            try {
                // When NFC Tasks is installed but the launch throws, the user is told to update
                // it.
                startActivityForResult(intent, 1);
                return;
            } catch (Exception e) { errorMsg = R.string.need_update_nfctasks; }

        } else {
            errorMsg = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(TaskWifiNetworkActivity.this, getString(errorMsg));
    }


    public void onValidateButtonClick(View view) {

        String ssid = networkNameField.getText().toString();
        String password = passwordField.getText().toString();
        // Position 0 is open, 1 WEP and 2 WPA; getSelectedItemPosition returns -1 when nothing is
        // selected, and the range check below refuses that value.
        int security = securitySpinner.getSelectedItemPosition();

        // WEP and WPA need a password; an open network ignores it.
        if (ssid.isEmpty() || (security > 0 && password.isEmpty())) {
            DialogUtils.showMessage(TaskWifiNetworkActivity.this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // The runner splits "SSID/password" on "/", so neither part may hold one.
        if (security < 0 || security > 2 || ssid.contains("/") || (security > 0 && password.contains("/"))) {
            // For example, the SSID "Home/Guest" is refused, while an open network accepts a
            // password containing "/" because the password is not sent.
            DialogUtils.showMessage(TaskWifiNetworkActivity.this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        // The task list shows the security in front of this description and hides the password.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("requestMode", 2);
        resultIntent.putExtra("requestType", requestType);
        // For example, SSID "Home" with WPA and password "secret" gives "Home/secret" with extra
        // "2"; an open network gives just "Home" and extra "0".
        resultIntent.putExtra("itemTask", (security == 0) ? ssid : ssid + "/" + password);
        resultIntent.putExtra("itemTaskExtra", String.valueOf(security));
        resultIntent.putExtra("itemDescription", ssid);
        // Sent back as received; isUpdate stays false unless the launching intent set it.
        resultIntent.putExtra("itemHash",itemHash);
        resultIntent.putExtra("itemUpdate",isUpdate);
        resultIntent.putExtra("itemFields", buildItemFields());

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

}

/////////////////////////////////////////////////////////////////////////////////////////////////
// EOF

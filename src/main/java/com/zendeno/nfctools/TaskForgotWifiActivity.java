/*
 * Lets the user type or pick the name of a Wi-Fi network for a forget-network task, and hands it
 * back to the calling screen as an activity result. onCreate binds the text field, then
 * loadItemData refills it when an existing item is being edited. The pick button starts an
 * external network chooser with request code 1, and onActivityResult copies the returned SSID into
 * the same field. onValidateButtonClick puts the field value, the incoming hash and the update
 * flag into a result intent. Cancel and back leave with no data, and every exit uses the same
 * slide-right transition.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/////////////////////////////////////////////////////////////////////////////////////////////////

public class TaskForgotWifiActivity extends BasePermissionActivity {

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static final int requestType = TaskType.TASK_WIFI_FORGOT_NETWORK.id;

    /**
     * Holds the network name. The edit restore and the chooser result both write into it, and
     * validation reads it.
     */
    private EditText networkNameField;

    /**
     * Copied from the launch intent in loadItemData and sent back unchanged in the result,
     * together with itemHash. For a new item they stay false and null.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadItemData(){
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate",false);
        itemHash = intent.getStringExtra("itemHash");

        // The field is restored only when the item is flagged as an update and carries a hash. A
        // new item, or an update without a hash, starts with an empty field.
        if(isUpdate && itemHash != null){
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if(fields != null) {
                // "field1" is the key that buildItemFields writes, so the map returned on
                // validation can be passed back here to reopen the item.
                TextFieldUtils.setValue(networkNameField, fields.get("field1"));
            }
        }
    }

    private HashMap<String,String> buildItemFields(){
        HashMap<String,String> fields = new HashMap<>();
        // Stores the raw text, so the value restored later is the exact string the user confirmed.
        fields.put("field1",networkNameField.getText().toString());
        return fields;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK){
            // Code 1 matches the request code used by both launches in onSelectWiFiSSIDClick.
            // Other codes only reach super.
            if(requestCode == 1) {
                String data_result = data.getStringExtra("WiFiSSID");
                // A missing or empty SSID leaves whatever the user has already typed.
                if(data_result != null && !data_result.isEmpty()) {
                    networkNameField.setText(data_result);
                    // Moves the cursor past the last character, e.g. after the 7th for "HomeNet",
                    // so further typing appends.
                    networkNameField.setSelection(data_result.length());
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Runs after super so the closing screen slides out to the right, matching cancel and
        // validate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("UnusedParameters")
    public void onCancelButtonClick(View view){
        // RESULT_CANCELED carries no intent, so the caller receives no item data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_forgot_wifi);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Must be bound before loadItemData below, which writes the restored name into this field.
        networkNameField = (EditText) findViewById(R.id.myText);

        loadItemData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow goes through onBackPressed, so it gets the same slide
                // animation as the hardware back key.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only on create, so the permission warning for this task type
        // is re-evaluated whenever the screen returns to the foreground.
        showPermissionWarning(requestType);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onSelectWiFiSSIDClick(View view) {

        // Default message. Each branch below either returns after a successful launch or replaces
        // this with the message matching its failure.
        int errorMsg = R.string.error;

        // The chooser is reached through an implicit action. If starting it throws, for example
        // when no activity handles the action, control falls through to the dialog at the end.
        if(AppConfig.getInstance().isDroidAutomation()) {
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.SELECT_WIFI_NETWORK");

            try {
                startActivityForResult(intent, 1);
                return;
            } catch (Exception e) { errorMsg = R.string.error; }
        } else if(AppUtils.isPackageInstalled("com.zendeno.nfctasks")){
            Intent intent = new Intent();
            intent.setAction("com.zendeno.nfctasks.SELECT_WIFI_NETWORK");

            // If the companion package is installed but launching its action throws, the catch
            // picks a message asking the user to update that package rather than install it.
            try {
                startActivityForResult(intent, 1);
                return;
            } catch (Exception e) { errorMsg = R.string.need_update_nfctasks; }

        } else {
            // Neither route is available, so the message asks for the companion package to be
            // installed.
            errorMsg = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(TaskForgotWifiActivity.this, getString(errorMsg));
    }


    public void onValidateButtonClick(View view) {

        String fieldValue = networkNameField.getText().toString();

        // A blank name is rejected with a dialog, and the screen stays open.
        if ((!fieldValue.isEmpty())) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", requestType);
            // The network name serves as both the task value and the item's description.
            resultIntent.putExtra("itemTask", fieldValue);
            resultIntent.putExtra("itemDescription", fieldValue);
            // The hash and flag are returned exactly as loadItemData read them from the launch
            // intent.
            resultIntent.putExtra("itemHash",itemHash);
            resultIntent.putExtra("itemUpdate",isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

            return;
        }

        DialogUtils.showMessage(TaskForgotWifiActivity.this, getString(R.string.err_some_fields_are_empty));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

}

/////////////////////////////////////////////////////////////////////////////////////////////////
// EOF

/*
 * Lets the user enter an address for a task, prefilled when an existing item is being edited, and
 * hands it back to the calling screen as a result intent. onCreate binds the text field and then
 * calls loadItemFields, which reads the update flag, hash and saved fields from the launching
 * intent. The variables button opens ChooseVarsActivity with request code 2 and the current caret
 * position. onActivityResult then inserts the returned text at that position, or appends it at the
 * end. Validation packs the address, task type, hash and update flag into the result and closes
 * the screen with a slide animation.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskAddressActivity extends BasePermissionActivity {
    // Variables
    private String itemHash = null;
    /**
     * Bound in onCreate and must be set before loadItemFields or onActivityResult write into it.
     */
    private EditText addressField;
    private boolean isUpdate = false;
    /**
     * Task type id, passed to the permission warning and returned to the caller as requestType.
     */
    private static final int addressTaskType = TaskType.TASK_MISC_ADDRESS.id;


    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Only an edit of an existing item with a hash is prefilled, so a new item starts with an
        // empty field.
        if (isUpdate && itemHash != null) {
            HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                TextFieldUtils.setValue(addressField, itemFields.get("field1"));
            }
        }
    }

    /**
     * The "field1" key matches what loadItemFields reads and the kTargetField sent to the chooser,
     * so saved values round-trip through later edits.
     */
    private HashMap<String, String> buildFields() {
        HashMap<String, String> itemFields = new HashMap<>();
        itemFields.put("field1", addressField.getText().toString());
        return itemFields;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_address);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar Style
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        addressField = (EditText) findViewById(R.id.myAddress);

        // Has to follow findViewById, otherwise addressField would still be null when the saved
        // value is written.
        loadItemFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the warning is checked again after returning from the chooser
        // or any other screen.
        showPermissionWarning(addressTaskType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one onSelectVarsButtonClick1 uses to start the chooser.
        if(requestCode == 2) {
            if( (resultCode == RESULT_OK) && (data.hasExtra("kTargetField")) && (data.hasExtra("kResultValue")) ) {

                String result_value = data.getStringExtra("kResultValue");
                String target_field = data.getStringExtra("kTargetField");
                // A default of -1 means no caret position came back, which selects the append
                // branch below.
                int selection_position = data.getIntExtra("kSelectionField", -1);

                if( (result_value != null) && (!result_value.isEmpty()) && (target_field != null) && (!target_field.isEmpty()) ) {
                    if( "field1".equals(target_field) ) {
                        // Example: text "Main St", position 0 and result "X" give "XMain St", with
                        // the cursor placed at 1, just after the inserted text.
                        if(selection_position != -1) {
                            String fieldContent = addressField.getText().toString();
                            StringBuffer sb = new StringBuffer(fieldContent);
                            sb.insert(selection_position, result_value);
                            addressField.setText(sb.toString());
                            addressField.setSelection(selection_position + result_value.length());
                        } else {
                            String temp_value = addressField.getText().toString();
                            temp_value = temp_value + result_value;
                            addressField.setText(temp_value);
                            addressField.setSelection(addressField.length());
                        }
                    }
                }
            }
        }
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in,  R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in,  R.anim.slide_right_out);
    }

    public void onValidateButtonClick(View view) {
        String address_value = addressField.getText().toString();

        // An empty address shows an error dialog and leaves the screen open with no result set.
        if(address_value.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_address_is_empty));
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", addressTaskType);
            // The raw address serves as both the task value and its description.
            resultIntent.putExtra("itemTask", address_value);
            resultIntent.putExtra("itemDescription", address_value);
            // Hash and update flag are echoed unchanged, so the caller can tell an edit from a new
            // item; the hash may be null for a new one.
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", isUpdate);
            resultIntent.putExtra("itemFields", buildFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in,  R.anim.slide_right_out);
        }
    }

    public void onSelectVarsButtonClick1(View view) {
        // The caret is captured before leaving the screen, and the chooser returns it as
        // kSelectionField for the insert.
        int selectionStart = addressField.getSelectionStart();
        Intent intent = new Intent(TaskAddressActivity.this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        intent.putExtra("kSelectionField", selectionStart);

        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_left_in,  R.anim.slide_left_out);
    }
}

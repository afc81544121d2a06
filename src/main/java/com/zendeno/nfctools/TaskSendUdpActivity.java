/*
 * Lets the user configure a task that sends a UDP message, built from a destination, a port and a
 * message. The destination and message fields can take variables chosen in ChooseVarsActivity,
 * which are inserted at the cursor position saved before the picker opened. On validation the
 * activity returns three things to its caller: a pipe-separated task string, a readable
 * description, and a map of the raw field values. When it is launched to edit an existing item,
 * that map is read back to prefill the fields.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.net.Uri;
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

public class TaskSendUdpActivity extends BasePermissionActivity {

    // Members
    private EditText destinationField;
    private EditText portField;
    private EditText messageField;
    /**
     * Read from the launching intent in restoreFields and passed back unchanged in the result, so
     * the caller can tell an edit of an existing item from a new one.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    // Static
    private static final int requestType = TaskType.TASK_NETWORK_SEND_UDP.id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_send_udp);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar config
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Init interface
        destinationField = (EditText) findViewById(R.id.myDestination);
        portField = (EditText) findViewById(R.id.myPort);
        messageField = (EditText) findViewById(R.id.myMessage);

        // Recover saved fields
        restoreFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picker returns the target field key and the chosen value; a selection index of
            // -1 means no cursor position was recorded, so the value is appended instead.
            if (data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
                String myValue = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                int mySelectionPlace = data.getIntExtra("kSelectionField", -1);
                // An empty value or target leaves both fields unchanged.
                if (myValue == null || myValue.isEmpty() || targetField == null || targetField.isEmpty()) {
                    return;
                }
                // Destination field
                if ("field1".equals(targetField)) {
                    // Example: with text "abc", selection 1 and value "X", the field becomes
                    // "aXbc" and the cursor lands at 2, just after the inserted value.
                    if (mySelectionPlace != -1) {
                        // Find place and insert variable
                        destinationField.setText(new StringBuffer(
                                destinationField.getText().toString()).insert(mySelectionPlace, myValue).toString());
                        destinationField.setSelection(mySelectionPlace + myValue.length());
                    } else {
                        // Append variable at the end
                        destinationField.setText(destinationField.getText().toString() + myValue);
                        destinationField.setSelection(destinationField.length());
                    }

                }
                // Message field
                if ("field3".equals(targetField)) {
                    if (mySelectionPlace != -1) {
                        // Find place and insert variable
                        messageField.setText(new StringBuffer(
                                messageField.getText().toString()).insert(mySelectionPlace, myValue).toString());
                        messageField.setSelection(mySelectionPlace + myValue.length());
                    } else {
                        // Append variable at the end
                        messageField.setText(messageField.getText().toString() + myValue);
                        messageField.setSelection(messageField.length());
                    }

                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right, mirroring the slide-left animation used when the picker opens.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view)
    {
        // A cancel returns no data, so the caller gets no task.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow behaves the same as the hardware back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the permission warning is checked again each time the activity
        // returns to the foreground.
        showPermissionWarning(requestType);
    }

    public void onSelectVarsButtonClick1(View view)
    {
        // Call Choose Vars activity
        final Intent launchActivityIntent = new Intent(TaskSendUdpActivity.this, ChooseVarsActivity.class);
        String targetField = "field1";
        launchActivityIntent.putExtra("kTargetField", targetField);
        // The cursor start is sent so the picked variable can be inserted there; if the field has
        // no selection this is -1, and the result is appended.
        launchActivityIntent.putExtra("kSelectionField", destinationField.getSelectionStart());
        // Both pickers use request code 1; onActivityResult tells them apart by "kTargetField",
        // not by the code.
        startActivityForResult(launchActivityIntent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onSelectVarsButtonClick2(View view)
    {
        // Call Choose Vars activity
        final Intent launchActivityIntent = new Intent(TaskSendUdpActivity.this, ChooseVarsActivity.class);
        String targetField = "field3";
        launchActivityIntent.putExtra("kTargetField", targetField);
        launchActivityIntent.putExtra("kSelectionField", messageField.getSelectionStart());
        startActivityForResult(launchActivityIntent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view)
    {
        String NFCToolsStr;

        // Destination
        String destinationStr = destinationField.getText().toString();
        // Port
        String portStr = portField.getText().toString();
        // Message
        String messageStr = messageField.getText().toString();

        // Every field is required; if any one is empty, an error dialog is shown and nothing is
        // returned.
        if (destinationStr.isEmpty() || portStr.isEmpty() || messageStr.isEmpty()) {
            // Some fields are empty
            DialogUtils.showMessage(TaskSendUdpActivity.this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // Human readable description
        String descriptionStr = getString(R.string.task_send_udp_destination) + " " + destinationStr + "\n" +
                getString(R.string.task_send_udp_port) + " " + portStr + "\n" +
                getString(R.string.task_send_udp_message) + " " + messageStr;

        // Saving format
        NFCToolsStr = destinationStr.replace("|", Uri.encode("|")) + "|" +
                portStr.replace("|", Uri.encode("|")) + "|" +
                messageStr.replace("|", Uri.encode("|"));

        // Create Intent
        Intent data = new Intent();
        data.putExtra("requestMode", 2);
        data.putExtra("requestType", requestType);
        data.putExtra("itemTask", NFCToolsStr);
        data.putExtra("itemDescription", descriptionStr);
        // Null for a new item, since restoreFields only finds a hash when one was passed in.
        data.putExtra("itemHash", itemHash);
        data.putExtra("itemUpdate", isUpdate);

        // Put all fields
        data.putExtra("itemFields", collectFields());

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private void restoreFields() {
        // Get intent object and check fields
        final Intent startIntent = getIntent();
        isUpdate = startIntent.getBooleanExtra("itemUpdate", false);
        itemHash = startIntent.getStringExtra("itemHash");
        // Fields are prefilled only when the update flag and the hash are both present.
        if (isUpdate && (itemHash != null)) {
            // Saved fields of the item being updated
            final HashMap<String, String> myFields = (HashMap<String, String>) startIntent.getSerializableExtra("itemFields");
            if (myFields != null) {
                // Get all fields
                TextFieldUtils.setValue(destinationField, myFields.get("field1"));
                TextFieldUtils.setValue(portField, myFields.get("field2"));
                TextFieldUtils.setValue(messageField, myFields.get("field3"));
            }
        }
    }

    /**
     * Uses the same "field1"/"field2"/"field3" keys that restoreFields reads and the picker
     * targets.
     */
    private HashMap<String, String> collectFields() {
        final HashMap<String, String> myMap = new HashMap<>();
        myMap.put("field1", destinationField.getText().toString());
        myMap.put("field2", portField.getText().toString());
        myMap.put("field3", messageField.getText().toString());
        return myMap;
    }
}

/*
 * Edits an HTTP GET task holding a single URI, prefilled from the launch intent's "itemFields" map
 * when itemUpdate is true and a hash is given. The variable button opens ChooseVarsActivity, and
 * its value is inserted into the URI at the saved cursor position or appended. Validation only
 * rejects an empty URI; the URI text is then returned as both task and description, with the field
 * map and the echoed hash and update flag.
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
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class HttpGetTaskActivity extends BasePermissionActivity {
    /**
     * Task id used for the permission warning on resume and returned as "requestType".
     */
    private final static int taskType = TaskType.TASK_NETWORK_HTTP_GET.id;
    private EditText uriField;

    /**
     * Read from the launch intent and returned unchanged so the caller gets back the same hash and
     * update flag.
     */
    private String itemHash = null;
    private boolean itemUpdate = false;

    /**
     * Must run after onCreate binds uriField; the field is filled only for an update that carries
     * a hash.
     */
    private void populateFields() {
        Intent intent = getIntent();

        itemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");


        if (itemUpdate && itemHash != null) {
            HashMap<String, String> itemFields = (HashMap) intent.getSerializableExtra("itemFields");

            if (itemFields != null) {
                String uriText = itemFields.get("field1");
                TextFieldUtils.setValue(uriField, uriText);
            }
        }
    }

    /**
     * "field1" is the key populateFields reads back on a later edit.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> itemFields = new HashMap<String, String>();
        itemFields.put("field1", uriField.getText().toString());
        return itemFields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result carrying both extras is handled whatever its request code; only code 1 is
        // started here.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
                // Récupère le résultat
                String resultValue = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                // -1 means no cursor position came back, so the value is appended instead.
                int cursorPosition = data.getIntExtra("kSelectionField", -1);

                if (resultValue != null && !resultValue.isEmpty() && targetField != null && !targetField.isEmpty()) {
                    // Uri Field
                    if ("field1".equals(targetField)) {
                        // Add the variable to URL
                        if (cursorPosition != -1) {
                            // Insert variable
                            StringBuffer originalString = new StringBuffer(uriField.getText().toString());
                            String newText = originalString.insert(cursorPosition, resultValue).toString();
                            uriField.setText(newText);
                            // Update Cursor position
                            uriField.setSelection(cursorPosition + resultValue.length());
                        }
                        else {
                            String uriText = uriField.getText().toString();
                            uriText += resultValue;
                            uriField.setText(uriText);
                            // Update Cursor position
                            uriField.setSelection(uriField.length());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Returns no data, so the caller sees only the cancel code.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.task_http_get);

        // Set Orientation
        int orientation = AppConfig.getInstance().getScreenOrientation(getApplicationContext());
        setRequestedOrientation(orientation);

        // Configure ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Set Input fields
        uriField = (EditText) findViewById(R.id.myURIRecord);

        // Called after uriField is bound, because it writes into it.
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like the back key, animation included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The permission warning is refreshed on every resume.
        super.onResume();
        // Manage permission
        showPermissionWarning(taskType);
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        // Sends the current cursor position so the chosen variable is inserted there when the
        // result returns.
        intent.putExtra("kSelectionField", uriField.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        // Get entered Data
        String uriText = uriField.getText().toString();

        // Only emptiness is checked; any non-empty text is accepted as the URI.
        if (!uriText.isEmpty()) {
            final Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            // The same text serves as both the task string and the description shown to the user.
            intent.putExtra("itemTask", uriText);
            intent.putExtra("itemDescription", uriText);
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", itemUpdate);
            intent.putExtra("itemFields", collectFields());

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else {
            // Update UI
            DialogUtils.showDialog(this, getString(R.string.err_incorrect_url));
        }
    }
}

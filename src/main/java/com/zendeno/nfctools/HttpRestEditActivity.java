/*
 * An Android form for creating or editing an HTTP REST task. The user enters a request, picks a
 * method, and can add optional data, a variable name and a wait flag. onCreate binds the views and
 * limits the variable field to uppercase letters and digits. It then calls loadItem, which refills
 * the form from the launching intent when an item is being edited. The picker buttons start other
 * activities for a result, and onActivityResult writes the chosen value into the matching field at
 * the saved cursor. onValidateButtonClick returns a pipe-separated task string, a readable
 * description and the raw field map to the caller, then finishes.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class HttpRestEditActivity extends BasePermissionActivity {

    // Static
    private static final int httpRestTaskType = TaskType.TASK_NETWORK_HTTP_REST.id;

    // Layout
    private EditText requestText;
    /**
     * The selected position, not the label, is what gets stored in both the field map and the task
     * string; only buildDescription turns it into a label.
     */
    private Spinner methodSpinner;
    private EditText dataField;
    private EditText variableField;
    private CheckBox waitCheckBox;

    // Vars
    private boolean isUpdate = false;
    /**
     * Stays null for a new item; it is read from the launching intent and returned unchanged in
     * the result so the caller can tell which item was edited.
     */
    private String itemHash = null;

    // -------------------------------------------------------------------------
    // Private
    // -------------------------------------------------------------------------
    private void loadItem() {

        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // The form is prefilled only when the update flag is set and a hash was supplied;
        // otherwise all fields keep their layout defaults.
        if (isUpdate && itemHash != null) {

            // Load fields
            HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            // The keys field1 to field5 must match those written by buildFields, since this map is
            // the same one that comes back when the item is reopened for editing.
            if (itemFields != null) {

                TextFieldUtils.setValue(requestText, itemFields.get("field1"));
                TextFieldUtils.setValue(methodSpinner, itemFields.get("field2"));
                TextFieldUtils.setValue(dataField, itemFields.get("field3"));
                TextFieldUtils.setValue(variableField, itemFields.get("field4"));
                TextFieldUtils.setValue(waitCheckBox, itemFields.get("field5"));
            }
        }
    }

    private HashMap<String, String> buildFields() {

        // Return fields
        HashMap<String, String> updateFields = new HashMap<>();
        updateFields.put("field1", requestText.getText().toString());
        // The spinner is saved as its index string, for example "2", which loadItem hands back to
        // TextFieldUtils.setValue for the spinner.
        updateFields.put("field2", String.valueOf(methodSpinner.getSelectedItemPosition()));
        updateFields.put("field3", dataField.getText().toString());
        updateFields.put("field4", variableField.getText().toString());
        // Saved as "true" or "false" here, while buildTask encodes the same checkbox as "1" or
        // "0".
        updateFields.put("field5", String.valueOf(waitCheckBox.isChecked()));

        return updateFields;
    }

    private String buildTask() {

        // A "|" in the request or data becomes the marker "{#^]" because "|" separates the five
        // parameters. The method is a number and wait is 1 or 0, so neither is escaped. For
        // example, request "a|b", method 0, empty data, variable X and wait checked give
        // "a{#^]b|0||X|1".
        String request = requestText.getText().toString().replace("|", "{#^]");
        String method = String.valueOf(methodSpinner.getSelectedItemPosition());
        String data = dataField.getText().toString().replace("|", "{#^]");
        String varname = variableField.getText().toString();
        String wait = (waitCheckBox.isChecked() ? "1" : "0");

        // Build task parameters
        return request + '|' + method + '|' + data + '|' + varname + '|' + wait;
    }

    private String buildDescription() {

        // Setup description string
        String description;
        String req = requestText.getText().toString();
        // Looks up the label by spinner position, so the array needs an entry for every position
        // the spinner offers.
        String method = getResources().getStringArray(R.array.task_http_rest_method_array)[methodSpinner.getSelectedItemPosition()];
        String data = dataField.getText().toString();
        String varname = variableField.getText().toString();
        boolean wait = waitCheckBox.isChecked();

        // Build description
        description = req + '\n' + getString(R.string.task_http_rest_method) + ' ' + method;

        // Optional parts are added on new lines only when they are non-empty or checked, so the
        // request and method are always the first two lines.
        if (!data.isEmpty()) {
            description += '\n' + getString(R.string.task_http_rest_data_not_empty) + ' ' + data;
        }
        if (!varname.isEmpty()) {
            // The variable name is shown in its {VAR_NAME} form, the same wrapper that
            // onActivityResult strips off for the variable field.
            description += '\n' + getString(R.string.task_http_rest_to_variable_varname_not_empty) + ' ' + "{VAR_" + varname + "}";
        }

        if (wait) {
            description += '\n' + getString(R.string.task_http_rest_wait);
        }

        return description;
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The picker echoes back the target field key it was given, so this method routes by
            // that key and not by request code, which is 1 for every picker.
            if (data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {

                String value = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                // -1 means no cursor position came back, in which case the value is appended
                // instead of inserted.
                int selectionField = data.getIntExtra("kSelectionField", -1);

                if (value != null && !value.isEmpty()) {
                    if (targetField != null && !targetField.isEmpty()) {

                        if ("field1".equals(targetField)) {

                            if (selectionField != -1) {
                                requestText.setText(new StringBuffer(requestText.getText().toString()).insert(selectionField, value).toString());
                                requestText.setSelection(selectionField + value.length());
                            } else {
                                requestText.setText(requestText.getText().toString() + value);
                                requestText.setSelection(requestText.length());
                            }
                        }

                        if ("field3".equals(targetField)) {

                            if (selectionField != -1) {
                                dataField.setText(new StringBuffer(dataField.getText().toString()).insert(selectionField, value).toString());
                                dataField.setSelection(selectionField + value.length());
                            } else {
                                dataField.setText(dataField.getText().toString() + value);
                                dataField.setSelection(dataField.length());
                            }
                        }

                        if ("field4".equals(targetField)) { // Don't accept {VAR_*}
                            if (selectionField != -1) { // Define cursor position (we don't need {VAR_*})

                                // Here the value replaces the whole field instead of being
                                // inserted. The wrapper is stripped, so "{VAR_CITY}" becomes
                                // "CITY", matching the bare name that buildDescription rewraps.
                                String varname = value.replace("{VAR_", "").replace("}", "");
                                variableField.setText(varname);
                                variableField.setSelection(varname.length());

                            } else {
                                variableField.setText(value);
                                variableField.setSelection(variableField.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // No result is set here, so the caller receives the default cancelled result, the same as
        // with the cancel button.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {

        // An explicit cancel with no data, so the caller gets no task.
        setResult(RESULT_CANCELED, null);
        finish();

        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_http_rest);

        // The orientation follows the app-wide setting instead of the device rotation.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Input fields configuration
        requestText = (EditText) findViewById(R.id.my_request);
        methodSpinner = (Spinner) findViewById(R.id.method_spinner);
        dataField = (EditText) findViewById(R.id.my_data);
        variableField = (EditText) findViewById(R.id.my_variable);
        waitCheckBox = (CheckBox) findViewById(R.id.wait_checkbox);

        // Filters
        // Allow only letters and numbers
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        // The custom filter runs first and AllCaps second, so an accepted name ends up in
        // uppercase.
        variableField.setFilters(new InputFilter[] { filter, new InputFilter.AllCaps() });

        // Must run after the views are bound, since it writes straight into them.
        loadItem();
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
    public void onResume() {

        super.onResume();
        // Runs on every resume, so the permission warning for this task type reappears when the
        // user comes back from another screen.
        showPermissionWarning(httpRestTaskType);
    }

    public void onSelectVarsButtonClick1(View view) {

        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        intent.putExtra("kSelectionField", requestText.getSelectionStart());
        // Passes the current cursor so the chosen variable can be inserted where the user was
        // typing.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    // Select vars button for the data field
    public void onSelectVarsButtonClick2(View view) {

        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field3");
        intent.putExtra("kSelectionField", dataField.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    // Get user variable
    public void onSelectVarsButtonClick3(View view) {

        // Choose user variable
        if (AppConfig.getInstance().isDroidAutomation()) {

            // The implicit action depends on which host app is configured. If no activity handles
            // it, startActivityForResult throws, and the catch shows a generic error instead.
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");

            try {
                intent.putExtra("kTargetField", "field4");
                intent.putExtra("kSelectionField", variableField.getSelectionStart());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } catch (Exception e) {
                DialogUtils.showMessage(this, getString(R.string.error));
            }

        } else {

            // Outside that host, the picker comes from the separate nfctasks package. A missing
            // package and a failed launch each get their own message.
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {

                Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.SELECT_USER_VARIABLE");

                try {
                    intent.putExtra("kTargetField", "field4");
                    intent.putExtra("kSelectionField", variableField.getSelectionStart());
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } catch (Exception e) {
                    DialogUtils.showMessage(this, getString(R.string.need_update_nfctasks));
                }

            } else {
                DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            }
        }
    }

    public void onValidateButtonClick(View view) {

        // Retrieve form data for selected task
        if (!requestText.getText().toString().isEmpty()) {

            // Only the request is required; data, variable and wait may be left empty. requestMode
            // is always the fixed value 2, and the hash, update flag and field map let the caller
            // replace the edited item.
            Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", httpRestTaskType);
            intent.putExtra("itemTask", buildTask());
            intent.putExtra("itemDescription", buildDescription());
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isUpdate);
            intent.putExtra("itemFields", buildFields());

            // The result is set before finish so the caller receives it.
            setResult(RESULT_OK, intent);
            finish();

            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_right_out);

        } else {

            // An empty request keeps the activity open with an error message instead of returning.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }
    }
}

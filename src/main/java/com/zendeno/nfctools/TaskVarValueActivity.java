/*
 * Edits a task that stores a value in a named user variable. onCreate inflates the shared layout,
 * sets the subclass's value hint, and limits the name field to upper-cased letters and digits. It
 * then restores the saved fields when an item is being edited. Two pickers answer through
 * onActivityResult, where kTargetField chooses between the name field and the value field.
 * onValidateButtonClick wraps the name as {VAR_name}, builds the task and description, and returns
 * them with the raw field map that loadItemFields reads back on the next edit. Each subclass fixes
 * the task type, the value hint and whether the value may be empty.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Base of the task editors that write into a user variable, returned as "[{VAR_NAME}]value" (edit
 * variable, HTTP GET to variable). The name is bare upper-case letters and digits, as the
 * variables screen makes them; the value may hold variables picked with ChooseVarsActivity.
 */
public abstract class TaskVarValueActivity extends BasePermissionActivity {

    // Task type, hint of the value field and whether the value may be empty, per subclass
    private final int taskType;
    private final int valueHintRes;
    /**
     * When false, an empty value passes onValidateButtonClick; the name is required either way.
     */
    private final boolean valueRequired;

    // Views
    private EditText varField;
    private EditText valueField;

    // Extras values
    private boolean isUpdate = false;
    /**
     * Both are read from the launching intent and sent back unchanged in the result; isUpdate
     * stays false when the extra is absent.
     */
    private String itemHash = null;

    protected TaskVarValueActivity(int taskType, int valueHintRes, boolean valueRequired) {
        this.taskType = taskType;
        this.valueHintRes = valueHintRes;
        this.valueRequired = valueRequired;
    }

    /**
     * Writes into the views, so it must run after onCreate has looked them up. Saved fields are
     * restored only when the update flag is set and a hash came with it; field1 holds the bare
     * name and field2 the value, the same keys that buildItemFields writes.
     */
    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(varField, fields.get("field1"));
                TextFieldUtils.setValue(valueField, fields.get("field2"));
            }
        }
    }

    /**
     * Keeps the raw texts rather than the built task, so an edit reopens with exactly what was
     * typed, without the {VAR_ } wrapping.
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", varField.getText().toString());
        fields.put("field2", valueField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both pickers on this screen use request code 1, so kTargetField decides which field
        // receives the result, not the request code.
        if (resultCode == RESULT_OK && data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
            String value = data.getStringExtra("kResultValue");
            String targetField = data.getStringExtra("kTargetField");
            // -1 means no position came back, and the value branch then appends instead of
            // inserting.
            int position = data.getIntExtra("kSelectionField", -1);

            if (value != null && !value.isEmpty()) {
                if ("field1".equals(targetField)) {
                    // Only the bare name is kept: "{VAR_CITY}" becomes "CITY"
                    String name = value.replace("{VAR_", "").replace("}", "");
                    varField.setText(name);
                    varField.setSelection(varField.length());
                } else if ("field2".equals(targetField)) {
                    // Insert at the saved cursor position, or append
                    String text = valueField.getText().toString();
                    if (position != -1) {
                        // The position is the cursor when the chooser was opened; for example,
                        // text "Hi !", position 3 and value "{BATTERY}" give "Hi {BATTERY}!" with
                        // the cursor at 3 + 9 = 12.
                        valueField.setText(new StringBuilder(text).insert(position, value).toString());
                        valueField.setSelection(position + value.length());
                    } else {
                        valueField.setText(text + value);
                        valueField.setSelection(valueField.length());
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
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_var_value);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        varField = (EditText) findViewById(R.id.myVar);
        valueField = (EditText) findViewById(R.id.myValue);
        // The hint is the only part of the layout that each subclass sets.
        valueField.setHint(valueHintRes);

        // Letters and digits only, upper-cased, as the variables screen names them
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // One bad character drops the whole incoming chunk, so pasting "MY_VAR" inserts
            // nothing rather than "MYVAR"; returning null keeps the chunk as it is.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        // The character filter runs first and AllCaps second, so lower-case letters pass and are
        // then upper-cased: typing "city" gives "CITY".
        varField.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});

        // Called last, once both fields exist, because it writes into them.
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
        // Runs on every resume, including returns from the pickers, not only when the screen first
        // appears.
        showPermissionWarning(taskType);
    }

    // Select user variable button (name)
    public void onSelectVarButtonClick(View view) {
        // Set in each branch that fails; a successful launch returns before the dialog is shown.
        int errorMsg;

        // The automation app's own picker is tried first, then NFC Tasks if it is installed; a
        // launch that throws, for example because no activity handles the action, ends in the
        // dialog below.
        if (AppConfig.getInstance().isDroidAutomation()) {
            try {
                Intent intent = new Intent("com.zendeno.droidautomation.SELECT_USER_VARIABLE");
                intent.putExtra("kTargetField", "field1");
                // The cursor is sent, but the field1 branch of onActivityResult replaces the whole
                // name and never uses a position.
                intent.putExtra("kSelectionField", varField.getSelectionStart());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            } catch (Exception e) {
                errorMsg = R.string.error;
            }
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            try {
                Intent intent = new Intent("com.zendeno.nfctasks.SELECT_USER_VARIABLE");
                intent.putExtra("kTargetField", "field1");
                intent.putExtra("kSelectionField", varField.getSelectionStart());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            } catch (Exception e) {
                errorMsg = R.string.need_update_nfctasks;
            }
        } else {
            errorMsg = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(this, getString(errorMsg));
    }

    // Select vars button (value)
    public void onSelectVarsButtonClick1(View view) {
        // The chooser is started by class within this app, so unlike the name picker it needs no
        // installed-package check.
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field2");
        intent.putExtra("kSelectionField", valueField.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        String name = varField.getText().toString();
        String value = valueField.getText().toString();

        // The name is always required; an empty value is refused only when the subclass says so.
        if (name.isEmpty() || (valueRequired && value.isEmpty())) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        } else {
            // For example, name "CITY" and value "Paris" give the task "[{VAR_CITY}]Paris" and a
            // description with "{VAR_CITY}" on one line and "Paris" on the next.
            String var = "{VAR_" + name + "}";

            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            data.putExtra("itemTask", "[" + var + "]" + value);
            data.putExtra("itemDescription", var + "\n" + value);
            // The hash and update flag are returned as they arrived
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            // The raw texts go back with the result so the next edit can restore them through
            // loadItemFields.
            data.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

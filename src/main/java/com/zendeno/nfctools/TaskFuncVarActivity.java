/*
 * Edits a task that applies a chosen function to variables: a spinner picks the function, one or
 * two text inputs give its arguments, and an output field names the variable that receives the
 * result. The spinner position indexes hasSecondInput, which decides in the same way whether the
 * second input is shown, validated, written into the task string and listed in the description. In
 * update mode, onCreate restores earlier values from the launching intent before
 * updateFormVisibility runs. Variable pickers return through onActivityResult, and
 * onValidateButtonClick returns the task string, description and raw fields to the caller.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;

import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Built-in task - Function - Activity (Variables).
 */
public class TaskFuncVarActivity extends BasePermissionActivity {

    // Unique task id
    private final static int taskType = TaskType.TASK_MISC_FUNC_VAR.id;
    // Show a form for the second input, depending on function
    private final static boolean[] hasSecondInput = { true, true, true, true, false, false, false,
    false, false, false, true, true, true, false, false, false, false, false, false, false, false, false, true, false, false,
    false, false, false, false, false, false, true, true, false, false };

    /**
     * Its selected position is the index into hasSecondInput and both string arrays, and it is
     * stored as field1.
     */
    private Spinner functionSpinner;
    private TextView functionDescription;
    private EditText input1;
    private EditText input2;
    /**
     * Holds a bare variable name; the filters set in onCreate keep it to letters and digits in
     * upper case, and buildDescription shows it as {VAR_name}.
     */
    private EditText output;
    private LinearLayout layoutInput2;

    // Update mode?
    private boolean isItemUpdate = false;
    /**
     * Taken from the launching intent and passed back unchanged on validate, even when it is null.
     */
    private String itemHash = null;

    // Build fields
    private HashMap<String, String> buildFields() {

        // Keys field2, field3 and field4 match the kTargetField values the variable pickers send
        // back for input1, input2 and output.
        HashMap<String, String> fields = new HashMap<>();

        // The spinner position is stored as a string, and loadExistingItem passes it back to
        // setValue. input2 is stored even when the chosen function hides it.
        fields.put("field1", String.valueOf(functionSpinner.getSelectedItemPosition()));
        fields.put("field2", input1.getText().toString());
        fields.put("field3", input2.getText().toString());
        fields.put("field4", output.getText().toString());

        return fields;
    }

    // Build task
    private String buildTask() {

        String myTask;
        // Spinner returns -1 when nothing is selected, so pos can fall outside the table; the
        // bounds check below then leaves input2 out.
        int pos = functionSpinner.getSelectedItemPosition();

        // Task format is "position|input1|[input2|]output". For example position 0, input1 "a|b",
        // input2 "c", output "X" gives "0|a&#124;b|c|X", and position 4 gives "4|a&#124;b|X".
        // Pipes in the inputs are escaped because the pipe separates fields. The output needs no
        // escaping because its filter allows only letters and digits.
        myTask = String.valueOf(pos) + "|";
        myTask += input1.getText().toString().replace("|", "&#124;") + "|";

        // A position outside the table is treated like a false entry, so input2 is omitted.
        if((pos >= 0) && (pos < hasSecondInput.length)) {

            if(hasSecondInput[pos] == true) {
                myTask += input2.getText().toString().replace("|", "&#124;") + "|";
            }
        }

        myTask += output.getText().toString();

        return myTask;
    }

    // Build a custom description
    private String buildDescription() {

        String desc = "";
        int pos = functionSpinner.getSelectedItemPosition();
        // The titles array is checked against its own length, so a position it lacks just drops
        // the function line.
        String[] arrays = getResources().getStringArray(R.array.task_func_var_func_titles_arrays);

        if((pos >= 0) && (pos < arrays.length)) {

            desc = getString(R.string.task_func_title_func);
            desc += " ";
            desc += arrays[pos];
            desc += "\n";
        }

        desc += getString(R.string.task_func_input1_title);
        desc += ' ';
        desc += input1.getText().toString();
        desc += "\n";

        // Same test as buildTask, so the description lists input2 exactly when the task string
        // contains it.
        if((pos >= 0) && (pos < hasSecondInput.length)) {

            if(hasSecondInput[pos] == true) {
                desc += getString(R.string.task_func_input2_title);
                desc += ' ';
                desc += input2.getText().toString();
                desc += "\n";
            }
        }

        desc += getString(R.string.task_func_output_title);
        desc += ' ';
        // For example output "COUNT" gives "{VAR_COUNT}", the same form that onActivityResult
        // strips off when a variable is chosen for the output.
        desc += "{" + "VAR_" + output.getText().toString() + "}";


        return desc;
    }

    // Update form visibility (show/hide 2nd text input)
    final void updateFormVisibility() {

        int res;
        int pos = functionSpinner.getSelectedItemPosition();
        // The descriptions array is indexed separately; a position it lacks leaves the previous
        // description text in place.
        String[] arrays = getResources().getStringArray(R.array.task_func_var_func_descriptions_arrays);

        // Update function description
        if((pos >= 0) && (pos < arrays.length)) {
            functionDescription.setText(arrays[pos]);
        }

        // Update 2nd input's visibility
        if((pos >= 0) && (pos < hasSecondInput.length)) {

            if(hasSecondInput[pos] == true) {
                res = View.VISIBLE;
            } else {
                res = View.GONE;
            }

            layoutInput2.setVisibility(res);
        }
    }

    // Populate UI with existing item data if update mode only
    private void loadExistingItem() {
        // Get Intent parameters
        Intent intent = getIntent();

        // Update mode?
        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Both a true update flag and a hash are needed; otherwise the form keeps its layout
        // defaults.
        if(isItemUpdate == true && itemHash != null) {

            // Get stored values
            @SuppressWarnings("unchecked") HashMap<String, String> fields =
                    (HashMap<String, String>) intent.getSerializableExtra("itemFields");

            if(fields != null) {

                // Runs from onCreate before updateFormVisibility, so the restored spinner position
                // decides which inputs show.
                TextFieldUtils.setValue(functionSpinner, fields.get("field1"));
                TextFieldUtils.setValue(input1, fields.get("field2"));
                TextFieldUtils.setValue(input2, fields.get("field3"));
                TextFieldUtils.setValue(output, fields.get("field4"));
            }
        }
    }

    // Validate user inputs
    private boolean validateInputs() {
        boolean valid = false;
        // Default message, kept only when both required fields are filled but pos is outside the
        // table.
        int res = R.string.err_some_fields_are_incorrect;
        int pos = functionSpinner.getSelectedItemPosition();
        String field1 = input1.getText().toString();
        String field2 = input2.getText().toString();
        String field3 = output.getText().toString();

        // Ok ?
        if((field1.isEmpty() == false) && (field3.isEmpty() == false)) {

            if((pos >= 0) && (pos < hasSecondInput.length)) {

                valid = true;

                // input2 is required only when the selected function uses it; a hidden input2 may
                // stay empty.
                if(hasSecondInput[pos] == true && field2.isEmpty() == true) {

                    res = R.string.err_some_fields_are_empty;
                    valid = false;
                }
            }
        } else {
            // An empty input1 or output always gives the empty-fields message, whatever the
            // function.
            res = R.string.err_some_fields_are_empty;
        }

        // Error message
        if(valid == false) {
            DialogUtils.showMessage(this, getString(res));
        }

        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Variable selected ?
        if(resultCode == Activity.RESULT_OK) {

            if(data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {

                String value = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                // Cursor position captured when the picker was launched; -1 when the extra is
                // missing or the field had no selection.
                int pos = data.getIntExtra("kSelectionField", -1);

                // A cancelled or empty pick changes nothing, and the request code is ignored:
                // routing relies only on kTargetField.
                if(value != null && value.isEmpty() == false && targetField != null && targetField.isEmpty() == false) {

                    if("field2".equals(targetField) == true) {

                        // Insert at cursor or append
                        if(pos != -1) {
                            // Inserts at the saved cursor, e.g. text "ab", pos 1, value "{VAR_X}"
                            // gives "a{VAR_X}b" with the cursor at 8, just after the insertion.
                            String newTxt = new StringBuffer(input1.getText().toString()).insert(pos, value).toString();
                            input1.setText(newTxt);
                            input1.setSelection(value.length() + pos);
                        } else {
                            // Without a saved cursor the value is appended and the cursor moves to
                            // the end.
                            String newTxt = input1.getText().toString() + value;
                            input1.setText(newTxt);
                            input1.setSelection(input1.length());
                        }
                    }

                    if("field3".equals(targetField) == true) {

                        // Insert at cursor or append
                        if(pos != -1) {
                            String newTxt = new StringBuffer(input2.getText().toString()).insert(pos, value).toString();
                            input2.setText(newTxt);
                            input2.setSelection(value.length() + pos);
                        } else {
                            String newTxt = input2.getText().toString() + value;
                            input2.setText(newTxt);
                            input2.setSelection(input2.length());
                        }
                    }

                    if("field4".equals(targetField) == true) {

                        // Overwrite with the variable name only
                        if(pos != -1) {
                            // Strips the wrapper, e.g. "{VAR_COUNT}" becomes "COUNT"; both
                            // branches overwrite the field, so pos only selects the cursor call.
                            value = value.replace("{VAR_", "").replace("}", "");
                            output.setText(value);
                            output.setSelection(value.length());
                        } else {
                            value = value.replace("{VAR_", "").replace("}", "");
                            output.setText(value);
                            output.setSelection(output.length());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Cancel Button
    public void onCancelButtonClick(View view) {

        // Cancelling returns no extras, so the caller keeps any existing item as it was.
        setResult(Activity.RESULT_CANCELED);

        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_func_var);

        // Lock screen orientation ?
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        // The home arrow is routed in onOptionsItemSelected to onBackPressed, so both exits share
        // the slide animation.
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // UI elements
        functionSpinner = findViewById(R.id.funcSpinner);
        functionDescription = findViewById(R.id.funcDescription);
        input1 = findViewById(R.id.myInput1);
        input2 = findViewById(R.id.myInput2);
        output = findViewById(R.id.myOutput);
        layoutInput2 = findViewById(R.id.layoutInput2);

        // Filters
        InputFilter allCaps = (source, start, end, spanned, destStart, destEnd) -> {
            for(int i = start;i < end;i++) {
                if(Character.isLetterOrDigit(source.charAt(i)) == false) {
                    return "";
                }
            }
            return null;
        };
        // The check filter comes first, then AllCaps upper-cases what it accepts, so "ab" typed
        // becomes "AB".
        output.setFilters(new InputFilter[] { allCaps, new InputFilter.AllCaps() });

        // Spinner state listeners
        functionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        // Load existing values
        loadExistingItem();

        // Update UI
        updateFormVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case android.R.id.home: {

                // Delegating keeps the back animation identical to the hardware back key.
                onBackPressed();
                return true;
            }

            default: {

                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the warning reflects permission changes made while the
        // activity was paused.
        showPermissionWarning(taskType);
    }

    // Select vars Button (input 1)
    public void onSelectVarsButtonClick1(View view) {

        Intent intent = new Intent(this, ChooseVarsActivity.class);
        // field2 tells onActivityResult to insert into input1; every picker uses request code 1.
        intent.putExtra("kTargetField", "field2");
        // getSelectionStart may be -1 with no cursor, which makes onActivityResult append instead
        // of insert.
        intent.putExtra("kSelectionField", input1.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Select vars Button (input 2)
    public void onSelectVarsButtonClick2(View view) {

        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field3");
        intent.putExtra("kSelectionField", input2.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Select vars Button (output)
    public void onSelectVarsButtonClick3(View view) {

        // The output picker lives in another app and is reached by an action string; the
        // automation configuration is checked first, then whether the package is installed.
        Intent intent;
        int errorMsg;

        // DroidAutomation ?
        if(AppConfig.getInstance().isDroidAutomation() == true) {

            intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");

            try {

                intent.putExtra("kTargetField", "field4");
                intent.putExtra("kSelectionField", output.getSelectionStart());
                // Returns on a successful launch, so the message at the end is shown only on
                // failure or when no app is present.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;

            } catch(Exception ex) {

                errorMsg = R.string.error;
            }
        } else if(AppUtils.isPackageInstalled("com.zendeno.nfctasks") == true) {

            intent = new Intent();
            intent.setAction("com.zendeno.nfctasks.SELECT_USER_VARIABLE");

            try {

                intent.putExtra("kTargetField", "field4");
                intent.putExtra("kSelectionField", output.getSelectionStart());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;

            } catch(Exception ex) {

                // The package is installed but could not be launched with this action, hence the
                // update message.
                errorMsg = R.string.need_update_nfctasks;
            }
        } else {

            errorMsg = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(this, getString(errorMsg));
    }

    // Validate Button
    public void onValidateButtonClick(View view) {

        // Nothing is returned until validation passes; validateInputs already showed the reason
        // when it fails.
        if(validateInputs() == true) {

            Intent intent = new Intent();

            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", taskType);
            // The task string, description and fields are built from the same spinner position, so
            // they agree on whether input2 is included.
            intent.putExtra("itemTask", buildTask());
            intent.putExtra("itemDescription", buildDescription());
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isItemUpdate);
            // The raw fields let a later edit restore this form through the itemFields extra read
            // in loadExistingItem.
            intent.putExtra("itemFields", buildFields());

            // The caller receives the hash and update flag unchanged, so it can tell a new item
            // from an edit.
            setResult(Activity.RESULT_OK, intent);

            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

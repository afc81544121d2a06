/*
 * onCreate binds the title, message and variable fields, limits the variable name to upper-cased
 * letters and digits, and then loadExistingItem fills the fields when an item is edited. The two
 * variable chooser buttons and the user-variable picker all start for result with code 1 and tag
 * the request with a kTargetField. onActivityResult uses that tag to insert into the title or
 * message at the cursor, or to replace the variable name. onValidateButtonClick checks the texts
 * and returns the task string, a description, the field map and the unchanged update flag and
 * hash.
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
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Screen for a task that asks the user to type a text and stores it in a variable. The task
 * string is "title|message|VAR" with exactly three parts, so "|" is refused in the texts. In
 * itemFields, field1 holds the title, field2 the message and field3 the variable name.
 */
public class InputFieldTaskActivity extends BasePermissionActivity {
    private static final int requestType = TaskType.TASK_MISC_INPUT_FIELD.id;

    private EditText titleField;
    private EditText messageField;
    private EditText varField;

    /**
     * Read from the launching intent and passed back unchanged; the hash stays null for a new
     * item.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_input_field);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        titleField = findViewById(R.id.myQuestion);
        messageField = findViewById(R.id.myMessage);
        varField = findViewById(R.id.myVar);

        // Letters and digits only, upper-cased, as in the multiple-input task.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Checks each inserted character, from start to end of the new text.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    // Rejects the whole insertion, not just the bad character: pasting "MY VAR"
                    // adds nothing because of the space.
                    return "";
                }
            }
            // null keeps the input as it is.
            return null;
        };
        // Filters run in array order, the check first and then upper-casing, so typing "a1" gives
        // "A1".
        varField.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});

        // Called after the views are found and the filters are set, since it writes into those
        // views.
        loadExistingItem();
    }

    private void loadExistingItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Fields are restored only when the update flag and a hash are both present.
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // Key order must match collectFields.
                TextFieldUtils.setValue(titleField, fields.get("field1"));
                TextFieldUtils.setValue(messageField, fields.get("field2"));
                TextFieldUtils.setValue(varField, fields.get("field3"));
            }
        }
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", titleField.getText().toString());
        fields.put("field2", messageField.getText().toString());
        fields.put("field3", varField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both pickers answer with request code 1; the target field decides which input changes.
        if (resultCode != RESULT_OK || data == null || !data.hasExtra("kTargetField") || !data.hasExtra("kResultValue")) {
            // A cancelled or incomplete answer leaves all fields untouched.
            return;
        }

        String resultValue = data.getStringExtra("kResultValue");
        String targetField = data.getStringExtra("kTargetField");
        // -1 when the picker sent no cursor position.
        int selectionField = data.getIntExtra("kSelectionField", -1);
        if (resultValue == null || resultValue.isEmpty()) {
            return;
        }

        if ("field1".equals(targetField)) {
            // Title and message take the value at the cursor position through
            // HttpPostTaskActivity.insertValue.
            HttpPostTaskActivity.insertValue(titleField, resultValue, selectionField);
        } else if ("field2".equals(targetField)) {
            HttpPostTaskActivity.insertValue(messageField, resultValue, selectionField);
        } else if ("field3".equals(targetField)) {
            // Only the bare name is kept, e.g. "{VAR_ANSWER}" becomes "ANSWER".
            String formatted = resultValue.replace("{VAR_", "").replace("}", "");
            // The name replaces the whole field instead of being inserted, and the cursor moves to
            // its end.
            varField.setText(formatted);
            varField.setSelection(varField.length());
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
        showPermissionWarning(requestType);
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        intent.putExtra("kSelectionField", titleField.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onSelectVarsButtonClick2(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field2");
        intent.putExtra("kSelectionField", messageField.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Opens the user-variable picker of the automation app, else the one of NFC Tasks.
     */
    public void onSelectUserVarClick(View view) {
        // The error message is chosen together with the action, so the catch below can tell which
        // picker failed to start.
        int errorMsg;
        String action;

        if (AppConfig.getInstance().isDroidAutomation()) {
            action = "com.zendeno.droidautomation.SELECT_USER_VARIABLE";
            errorMsg = R.string.error;
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            action = "com.zendeno.nfctasks.SELECT_USER_VARIABLE";
            errorMsg = R.string.need_update_nfctasks;
        } else {
            // Neither picker is available, so the message is shown and nothing is started.
            DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            return;
        }

        // Implicit intent by action only; it resolves only if an installed app handles that
        // action.
        Intent intent = new Intent(action);
        intent.putExtra("kTargetField", "field3");
        intent.putExtra("kSelectionField", varField.getSelectionStart());
        try {
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            // Reached when starting fails, for example when the tasks package is installed but
            // handles no such action, hence the update message in that branch.
            DialogUtils.showMessage(this, getString(errorMsg));
        }
    }

    public void onValidateButtonClick(View view) {
        String title = titleField.getText().toString();
        String message = messageField.getText().toString();
        String varName = varField.getText().toString();

        // The message may stay empty: "title||VAR" still splits into three parts.
        if (title.isEmpty() || varName.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }
        // The variable name needs no check here, because the input filter already keeps "|" out of
        // it.
        if (title.contains("|") || message.contains("|")) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("requestMode", 2);
        resultIntent.putExtra("requestType", requestType);
        // For example, title "Name?", an empty message and variable ANSWER give "Name?||ANSWER".
        resultIntent.putExtra("itemTask", title + "|" + message + "|" + varName);
        // The description shows the title and, on the next line, the variable as "{VAR_ANSWER}".
        resultIntent.putExtra("itemDescription", title + "\n{VAR_" + varName + "}");
        resultIntent.putExtra("itemHash", itemHash);
        resultIntent.putExtra("itemUpdate", isUpdate);
        // Field map that loadExistingItem reads when this item is reopened.
        resultIntent.putExtra("itemFields", collectFields());

        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

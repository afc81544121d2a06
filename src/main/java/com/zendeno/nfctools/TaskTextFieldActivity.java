/*
 * Shared editor for tasks built from one typed text. Subclasses override hooks to check the text,
 * shape the task value and description, add views and fields, and handle answers from a picker.
 * onCreate inflates the subclass layout, finds the text field, lets bindViews find the other
 * views, then restores saved fields. onValidateButtonClick runs checkValue and, only when it
 * returns 0, builds the result from buildTask, buildDescription and buildFields. Answers from
 * started activities are routed by request code: PICKER_REQUEST goes to onPickerResult, and every
 * other code goes to the variable insertion path.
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

import java.util.HashMap;

/**
 * Base of the task editors made of one text field (R.id.myText). The subclass gives the task type
 * and the layout; the task value and the description are the text as typed unless the subclass
 * builds another form. field1 keeps the text; a subclass with more fields adds field2...
 */
public abstract class TaskTextFieldActivity extends BasePermissionActivity {

    // Request codes: 1 for the variable chooser, 2 for the picker of the subclass
    protected static final int USER_VAR_REQUEST = 1;
    /**
     * onActivityResult treats any request code other than PICKER_REQUEST as a variable-chooser
     * answer.
     */
    protected static final int PICKER_REQUEST = 2;

    // Task type and layout of the subclass
    private final int taskType;
    /**
     * Passed to setContentView; the layout must contain R.id.myText and R.id.my_awesome_toolbar,
     * because onCreate looks both up.
     */
    private final int layoutId;

    // Views
    protected EditText textField;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Called from each subclass's no-argument constructor, which Android uses to create the
     * activity.
     */
    protected TaskTextFieldActivity(int taskType, int layoutId) {
        this.taskType = taskType;
        this.layoutId = layoutId;
    }

    /**
     * Checks the typed text.
     *
     * @return The message to show, or 0 when the text can be saved
     */
    protected int checkValue(String value) {
        // Example: "" returns err_some_fields_are_empty and the screen stays open, while "abc"
        // returns 0.
        return value.isEmpty() ? R.string.err_some_fields_are_empty : 0;
    }

    /**
     * Value the runner parses. The text as typed by default.
     */
    protected String buildTask(String value) {
        return value;
    }

    /**
     * Subtitle shown in the task list. The text as typed by default.
     */
    protected String buildDescription(String value) {
        return value;
    }

    /**
     * Replaces the text with a picked value and moves the cursor to its end.
     */
    protected void setValueText(String value) {
        // The text is set first, so the length used for the cursor is the length of the new text.
        textField.setText(value);
        textField.setSelection(textField.length());
    }

    /**
     * Inserts the variable returned by ChooseVarsActivity at the saved cursor position of the
     * target field.
     */
    protected void onVariableSelected(String targetField, String value, int cursorPosition) {
        // Other target keys are ignored here; a subclass with more fields must override this
        // method to handle its own keys.
        if ("field1".equals(targetField)) {
            TextConditionActivity.insertVariable(textField, value, cursorPosition);
        }
    }

    /**
     * Opens the variable chooser for one field; the answer comes back to onVariableSelected.
     */
    protected void selectVariable(String targetField, EditText field) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", targetField);
        // The caret is read before leaving the screen, and onActivityResult expects it back in
        // kSelectionField along with the chosen value.
        intent.putExtra("kSelectionField", field.getSelectionStart());
        startActivityForResult(intent, USER_VAR_REQUEST);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Looks up the other views of the subclass, before the saved fields are restored into them.
     */
    protected void bindViews() {
    }

    /**
     * Answer of the picker the subclass opened with PICKER_REQUEST.
     */
    protected void onPickerResult(Intent data) {
    }

    /**
     * The hash and update flag are kept for the result even when no fields are restored.
     */
    private void loadItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // Goes through restoreFields so a subclass can fill its extra fields as well;
                // bindViews has already found those views by now.
                restoreFields(fields);
            }
        }
    }

    /**
     * A subclass that overrides this without calling super leaves the main text field empty on
     * edit.
     */
    protected void restoreFields(HashMap<String, String> fields) {
        TextFieldUtils.setValue(textField, fields.get("field1"));
    }

    /**
     * The map is saved with the item and comes back to restoreFields on the next edit; subclasses
     * add field2 and later keys here.
     */
    protected HashMap<String, String> buildFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", textField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or picker, or a missing data intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == PICKER_REQUEST) {
            onPickerResult(data);
        } else {
            // The insertion only happens when the value is non-empty and the target key is
            // present.
            String resultValue = data.getStringExtra("kResultValue");
            String targetField = data.getStringExtra("kTargetField");
            // -1 means no caret position was saved, so the value is appended at the end
            if (resultValue != null && !resultValue.isEmpty() && targetField != null) {
                onVariableSelected(targetField, resultValue, data.getIntExtra("kSelectionField", -1));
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
        // This must come first, because every findViewById below depends on the inflated layout.
        setContentView(layoutId);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        textField = (EditText) findViewById(R.id.myText);
        // Runs before loadItem, so subclass views already exist when restoreFields fills them.
        bindViews();

        // Load existing item (if exists)
        loadItem();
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
        // Runs on every resume with the task type the subclass passed in.
        showPermissionWarning(taskType);
    }

    public void onSelectVarsButtonClick1(View view) {
        // Layout button handler for the main text; an extra field needs its own handler that calls
        // selectVariable with its own key.
        selectVariable("field1", textField);
    }

    /**
     * An invalid text only shows a message; no result is set and the screen stays open.
     */
    public void onValidateButtonClick(View view) {
        String value = textField.getText().toString();
        // 0 means the text is valid; any other number is a string resource that is shown as the
        // error.
        int error = checkValue(value);
        if (error == 0) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", taskType);
            returnIntent.putExtra("itemTask", buildTask(value));
            returnIntent.putExtra("itemDescription", buildDescription(value));
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isUpdate);
            returnIntent.putExtra("itemFields", buildFields());

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(error));
        }
    }
}

/*
 * Shared editor for tasks that show a title and a message. It has two text fields, each with its
 * own variable-chooser button, and a validate step that packs both into one bracketed task string.
 * onCreate finds both fields and restores the title from field1 and the text from field2. A
 * chooser is started with the field key and the caret position, and onActivityResult uses the key
 * that comes back to choose which field receives the variable. Validation requires a text, refuses
 * "]" in the title, and returns RESULT_OK with the same hash and update flag it received.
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
 * Base of the task editors with an optional title and a text, returned as "[title]text" (dialog,
 * notification, wear notification). The runner splits at the first "]" and expands variables in
 * both parts, so both fields offer ChooseVarsActivity. Only the task type differs.
 */
public abstract class TaskTitleTextActivity extends BasePermissionActivity {

    // Task type of the subclass
    private final int taskType;

    // Views
    private EditText titleField;
    private EditText textField;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Called from each subclass's no-argument constructor, which Android uses to create the
     * activity.
     */
    protected TaskTitleTextActivity(int taskType) {
        this.taskType = taskType;
    }

    /**
     * The flag and hash are read before the check, so they go back in the result even for a new
     * item.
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
                TextFieldUtils.setValue(titleField, fields.get("field1"));
                TextFieldUtils.setValue(textField, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", titleField.getText().toString());
        fields.put("field2", textField.getText().toString());
        return fields;
    }

    // Inserts the chosen variable at the saved cursor position, or appends it when there is none
    private void insertValue(EditText field, int position, String value) {
        String text = field.getText().toString();
        // Example: text "Hi !" with position 3 and value "%name" becomes "Hi %name!", and the
        // caret lands after the variable at 8.
        if (position != -1) {
            field.setText(new StringBuilder(text).insert(position, value).toString());
            field.setSelection(position + value.length());
        } else {
            // Without a saved caret the value is appended; for example "Hi" and "%name" give
            // "Hi%name".
            field.setText(text + value);
            field.setSelection(field.length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, because both chooser buttons use code 1; only the
        // kTargetField key tells the two fields apart.
        if (resultCode == RESULT_OK && data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
            String value = data.getStringExtra("kResultValue");
            String targetField = data.getStringExtra("kTargetField");
            int position = data.getIntExtra("kSelectionField", -1);

            if (value != null && !value.isEmpty()) {
                // Keys other than field1 and field2 are ignored.
                if ("field1".equals(targetField)) {
                    insertValue(titleField, position, value);
                } else if ("field2".equals(targetField)) {
                    insertValue(textField, position, value);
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
        // A cancel carries no data intent, so the caller gets no item back.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_title_text);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Both fields must be found before loadItemFields, which writes into them.
        titleField = (EditText) findViewById(R.id.myTitle);
        textField = (EditText) findViewById(R.id.myText);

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
        // Runs on every resume with the task type the subclass passed in.
        showPermissionWarning(taskType);
    }

    // Select vars button (title)
    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        // getSelectionStart may give -1 when no selection is set, and insertValue then appends the
        // variable.
        intent.putExtra("kSelectionField", titleField.getSelectionStart());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Select vars button (text)
    public void onSelectVarsButtonClick2(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field2");
        intent.putExtra("kSelectionField", textField.getSelectionStart());
        // Same request code as the title button; the field key sent here decides where the result
        // goes.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        String title = titleField.getText().toString();
        String text = textField.getText().toString();

        // The text is required, but the title may be left empty.
        if (text.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_text_is_empty));
        } else if (title.contains("]")) {
            // The runner ends the title at the first "]", so the title cannot hold one
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            // Always bracketed, so a text starting with "[" is never read as a title
            data.putExtra("itemTask", "[" + title + "]" + text);
            // Example: title "Alert" and text "Door" give the task "[Alert]Door" and the
            // description "Alert", a new line, then "Door"; an empty title gives "[]Door" and the
            // description "Door".
            data.putExtra("itemDescription", title.isEmpty() ? text : title + "\n" + text);
            // The hash and update flag are returned as they arrived
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

/*
 * Lets the user enter text for a clipboard-copy task, with variables inserted at the cursor, and
 * returns that text as both task and description. onSelectVarsButtonClick1 starts
 * ChooseVarsActivity, passing the target field name and the caret position. onActivityResult reads
 * back the target, the chosen value and the caret, then splices the value into the input. In
 * update mode restoreFromIntent fills the input from the "itemFields" map before any edit.
 * Validation refuses empty text with an error dialog.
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

public class ClipboardTaskActivity extends BasePermissionActivity {

    /**
     * Task-type id, sent back as "requestType" and used for the permission warning.
     */
    private static final int CLIPBOARD_REQUEST_TYPE = TaskType.TASK_MISC_COPYINTO_CLIPBOARD.id;

    private EditText textInput;
    private boolean updateMode = false;
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_clipboard);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Must be found before restoreFromIntent and before any variable insertion, since both
        // write into it.
        textInput = findViewById(R.id.myText);

        restoreFromIntent();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(CLIPBOARD_REQUEST_TYPE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        int id = aItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        if (aResultCode == RESULT_OK) {
            // The result is ignored unless both the target name and the value extras are present.
            if (aData.hasExtra("kTargetField") && aData.hasExtra("kResultValue")) {
                String value = aData.getStringExtra("kResultValue");
                String targetField = aData.getStringExtra("kTargetField");
                // Defaults to -1 when the extra is missing, which sends the value down the append
                // branch below.
                int cursorPosition = aData.getIntExtra("kSelectionField", -1);

                // An empty value or an empty target name inserts nothing.
                if (value != null && !value.isEmpty() && targetField != null && !targetField.isEmpty()) {
                    // Only "field1" is mapped to textInput; any other target name is ignored.
                    if ("field1".equals(targetField)) {
                        if (cursorPosition != -1) {
                            String source = textInput.getText().toString();
                            StringBuffer strBuf = new StringBuffer(source);
                            // Inserts at the saved caret, e.g. "Hello world" with caret 5 and
                            // value "X" becomes "HelloX world".
                            strBuf.insert(cursorPosition, value);
                            textInput.setText(strBuf.toString());
                            // Moves the caret past the inserted text, e.g. 5 + 1 = 6, so typing
                            // continues right after the variable.
                            int newCursorPosition = cursorPosition + value.length();
                            textInput.setSelection(newCursorPosition);
                        }
                        else {
                            // With no caret position, the value is appended and the caret is moved
                            // to the end.
                            String newValue = textInput.getText().toString() + value;
                            textInput.setText(newValue);
                            textInput.setSelection(textInput.length());
                        }
                    }
                }
            }
        }
    }

    private void restoreFromIntent() {
        Intent intent = getIntent();
        updateMode = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Stored text is restored only when both the update flag and a hash are present.
        if (updateMode && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(textInput, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildResultFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", textInput.getText().toString());
        return fields;
    }

    /*
    *
    * Events
    *
    * */

    public void onCancelButtonClick(View aView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onValidateButtonClick(View aView) {

        String text = textInput.getText().toString();

        // Only an empty string is rejected; text made only of spaces passes, since only isEmpty is
        // checked.
        if (!text.isEmpty()) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", CLIPBOARD_REQUEST_TYPE);
            returnIntent.putExtra("itemTask", text);
            // The raw text serves as both the task payload and the description shown for the item.
            returnIntent.putExtra("itemDescription", text);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", updateMode);
            returnIntent.putExtra("itemFields", buildResultFields());

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_text_is_empty));
        }
    }

    public void onSelectVarsButtonClick1(View aView) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        // getSelectionStart gives -1 when the field has no selection, which makes onActivityResult
        // append instead of insert.
        intent.putExtra("kSelectionField", textInput.getSelectionStart());
        // onActivityResult does not check this request code; it relies only on the returned
        // extras.
        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}

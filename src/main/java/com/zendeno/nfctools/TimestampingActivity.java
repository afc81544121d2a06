/*
 * Edits a timestamping task whose only input is a text field. Variables picked in a separate
 * chooser activity are inserted at the cursor, or appended when no cursor offset was recorded. On
 * an update with a hash, the text is restored from the saved field map. On validation, non-empty
 * text is returned as both the task value and the description, together with the field map for
 * later edits.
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

public class TimestampingActivity extends BasePermissionActivity
{

	/**
	 * Task type id that is passed to the permission warning on resume and returned to the caller
	 * as requestType.
	 */
	private static final int taskType = TaskType.TASK_MISC_TIMESTAMPING.id;


    // Our UI fields
    private EditText textField;

    private boolean isUpdate = false;
    /**
     * Null unless the launching intent supplies one; restoring the text needs both this hash and
     * the update flag.
     */
    private String itemHash = null;

    // Our methods
    private void loadItemFields() {

        Intent resultIntent = this.getIntent();

        // Update mode
        isUpdate = resultIntent.getBooleanExtra("itemUpdate", false);
        // Get task item hash
        itemHash = resultIntent.getStringExtra("itemHash");
        // Only an update with a known hash restores the text, so a new task starts with the
        // layout's default content.
        if ((isUpdate) && (itemHash != null)) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> fieldsMap = (HashMap<String, String>) resultIntent.getSerializableExtra("itemFields");

            if (fieldsMap != null) {

                // The "field1" key must match the one written by buildItemFields.
                TextFieldUtils.setValue(textField, fieldsMap.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {

        HashMap<String, String> fieldsMap = new HashMap<String, String>();

        // Get value
        String value = textField.getText().toString();

        // Add field
        fieldsMap.put("field1", value);

        return fieldsMap;
    }


    // Handle result from data sources list (variables list)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked, so any successful result carrying both extras is
        // handled as a variable choice.
        super.onActivityResult(requestCode, resultCode, data);

        // Handle variables result
        if (resultCode == RESULT_OK) {

            if (data.hasExtra("kTargetField") && data.hasExtra("kResultValue")){

                // Get selected variables and target field
                String selectedVarValue = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                // -1 means no cursor offset was recorded when the chooser was launched, which
                // leads to appending below.
                int cursorPosition = data.getIntExtra("kSelectionField", -1);

                if ((selectedVarValue != null) && (!selectedVarValue.isEmpty())) {

                    if ((targetField != null) && (!targetField.isEmpty())) {

                        // Fill the good field with variables' values
                        if ("field1".equals(targetField)) {
                            // Only the "field1" target sent by onSelectVarsButtonClick1 is
                            // accepted.
                            if (cursorPosition != -1) {

                                // Put selected variables in text field pos
                                textField.setText(new StringBuffer(textField.getText().toString()).insert(cursorPosition, selectedVarValue).toString());
                                // Insert at the saved offset and place the cursor after it: "abcd"
                                // at offset 2 with "XY" becomes "abXYcd" with the cursor at 4.
                                textField.setSelection(cursorPosition + selectedVarValue.length());
                            } else {

                                // Put selected variables at the end of text field
                                String fieldContent = textField.getText().toString() + selectedVarValue;
                                textField.setText(fieldContent);
                                // The cursor goes to the end of the appended text.
                                textField.setSelection(textField.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // This runs after super so the slide-out animation applies to the closing of this
        // activity.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Our buttons callback
    public void onCancelButtonClick(View view) {

        // Set result
        setResult(RESULT_CANCELED, null);

        // Close current Activity
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The text field has to be looked up before loadItemFields runs, because that method
        // writes the saved text into it.
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.task_timestamping);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Enable toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);


        // Assign views
        textField = (EditText) findViewById(R.id.myText);


        // Load fields
        loadItemFields();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu clicks
        switch (item.getItemId()) {
            // Back button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The warning is checked on every resume, so it shows again when the user comes back from
        // another screen.
        showPermissionWarning(taskType);
    }

    // Our buttons callback
    public void onSelectVarsButtonClick1(View view) {

        // Our intent
        Intent varsIntent = new Intent(this, ChooseVarsActivity.class);
        varsIntent.putExtra("kTargetField", "field1");
        // The cursor offset is sent with the request and comes back under the same key, which
        // tells onActivityResult where to insert.
        varsIntent.putExtra("kSelectionField", textField.getSelectionStart());

        // Launch list
        startActivityForResult(varsIntent, 1);

        // Slides left on the way in, mirroring the slide-right used when the activity closes.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Our buttons callback
    public void onValidateButtonClick(View view) {

        // Get text
        String text = textField.getText().toString();
        // Empty text is rejected with a message, and the activity stays open.
        if (!text.isEmpty()) {

            // Send back to main Activity
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            // The same text serves as both the task value and the description shown to the user.
            resultIntent.putExtra("itemTask", text);
            resultIntent.putExtra("itemDescription", text);
            // The hash and update flag go back exactly as loadItemFields read them from the
            // launching intent.
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            // Set result
            setResult(RESULT_OK, resultIntent);

            // Close current Activity
            finish();

            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } else {
            // Error input message
            DialogUtils.showMessage(this, getString(R.string.err_text_is_empty));
        }
    }
}

/*
 * Edits a search task: the user picks a search engine from a spinner and types a keyword,
 * optionally inserting a value chosen in ChooseVarsActivity at the cursor. When launched to edit
 * an existing item, loadItemExtras refills both widgets from the "itemFields" map in the intent.
 * On validation the activity returns a display description, a pipe-separated task string and the
 * same field map from collectFields, then closes with RESULT_OK. The key "field2" ties the keyword
 * box to the variable picker both ways, and request code 2 links the picker launch to its result
 * handling.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskSearchActivity extends BasePermissionActivity {

    /**
     * Task identifier used both for the permission warning and as the "requestType" returned to
     * the caller.
     */
    private static final int taskType = TaskType.TASK_MISC_SEARCH.id;

    private EditText keywordEdit;
    private Spinner engineSpinner;

    /**
     * Read from the launching intent and echoed back unchanged on validation; itemHash stays null
     * for a new item.
     */
    private boolean itemUpdate = false;
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_search);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        this.keywordEdit = findViewById(R.id.myKeyword);
        this.engineSpinner = findViewById(R.id.searchEngineSpinner);

        // Must run after the widgets are looked up, because it writes saved values into them.
        loadItemExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the warning reflects permission changes made while the
        // activity was paused.
        showPermissionWarning(taskType);
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Result of ChooseVarsActivity
            case 2:

                // Check result
                if (resultCode == Activity.RESULT_OK) {

                    // Check parameters
                    if (intent.hasExtra("kTargetField") &&
                            intent.hasExtra("kResultValue")) {

                        String choosedValue = intent.getStringExtra("kResultValue");
                        String targetField = intent.getStringExtra("kTargetField");
                        // -1 means the picker sent no cursor position, in which case the value is
                        // appended instead of inserted.
                        int selectionField = intent.getIntExtra("kSelectionField", -1);

                        // Check content
                        if (choosedValue != null && !choosedValue.isEmpty() &&
                                targetField != null && !targetField.isEmpty() &&
                                    "field2".equals(targetField)) {

                            // Example: keyword "abc", selection 1, value "X" gives "aXbc" with the
                            // cursor at 2, just after the inserted text.
                            if (selectionField != -1) {
                                StringBuffer valueBuffer = new StringBuffer(this.keywordEdit.getText().toString());
                                valueBuffer.insert(selectionField, choosedValue);
                                this.keywordEdit.setText(valueBuffer.toString());
                                this.keywordEdit.setSelection(selectionField + choosedValue.length());
                            }
                            else {
                                String newValue = this.keywordEdit.getText().toString() + choosedValue;
                                this.keywordEdit.setText(newValue);
                                // Places the cursor at the end of the appended text.
                                this.keywordEdit.setSelection(this.keywordEdit.length());
                            }
                        }
                    }
                }
                break;
        }
    }

    private void loadItemExtras() {
        // Get item data
        Intent it = getIntent();

        // Edit mode needs both the flag and a non-null hash; otherwise the widgets keep their
        // layout defaults.
        this.itemUpdate = it.getBooleanExtra("itemUpdate", false);
        this.itemHash = it.getStringExtra("itemHash");

        // Check mode
        if (this.itemUpdate && (this.itemHash != null)) {

            // Get item fields
            HashMap<String, String> itemFields =
                    (HashMap<String, String>) it.getSerializableExtra("itemFields");

            // Load fields
            if (itemFields != null) {
                // field1 holds the spinner position as a string, in the form collectFields writes
                // it.
                TextFieldUtils.setValue(this.engineSpinner,
                        itemFields.get("field1"));
                TextFieldUtils.setValue(this.keywordEdit,
                        itemFields.get("field2"));
            }
        }
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> itemFields = new HashMap<String, String>();

        // Collect fields to save from the UI
        itemFields.put("field1",
                String.valueOf(this.engineSpinner.getSelectedItemPosition()));
        // Same keys as loadItemExtras reads, so a saved map can reopen this screen in edit mode.
        itemFields.put("field2",
                this.keywordEdit.getText().toString());

        return itemFields;
    }

    public void onSelectVarsButtonClick1(View v) {
        Intent i = new Intent(TaskSearchActivity.this, ChooseVarsActivity.class);

        i.putExtra("kTargetField", "field2");
        // The cursor position is passed through the picker and comes back as "kSelectionField" for
        // the insertion above.
        i.putExtra("kSelectionField", this.keywordEdit.getSelectionStart());

        // Request code 2 matches the only case handled in onActivityResult.
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View v) {
        String errorMessageSubString;
        String keywordString = this.keywordEdit.getText().toString();

        // An empty keyword skips building a result and shows the empty-fields error instead.
        if (!keywordString.isEmpty()) {
            try {
                String taskDescription;
                String taskItem;
                Intent i = new Intent();
                int engineSelected =  this.engineSpinner.getSelectedItemPosition();

                // The spinner position indexes the same array resource; a position outside the
                // array throws, which the catch turns into the incorrect-fields message.
                String engineNameSelected =
                        getResources().getStringArray(
                                R.array.record_search_engine_arrays)[engineSelected];

                // Example: engine at position 0 named "E" with keyword "news" gives description "E
                // : news" and task "0|news".
                taskDescription = engineNameSelected + " : " + keywordString;
                taskItem = String.valueOf(engineSelected) + "|" + keywordString;

                // Build the resulting intent
                i.putExtra("requestMode", 2);
                i.putExtra("requestType", taskType);

                i.putExtra("itemTask", taskItem);
                i.putExtra("itemDescription", taskDescription);
                i.putExtra("itemHash", this.itemHash);
                i.putExtra("itemUpdate", this.itemUpdate);
                i.putExtra("itemFields", collectFields());

                // Close
                setResult(Activity.RESULT_OK, i);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                // Returning here keeps the error dialog below from showing after a successful
                // save.
                return;
            }
            catch (Exception ex) {
                errorMessageSubString = this.getString(R.string.err_some_fields_are_incorrect);
            }
        }
        else {
            errorMessageSubString = this.getString(R.string.err_some_fields_are_empty);
        }
        DialogUtils.showDialog(this, errorMessageSubString);
    }

    public void onCancelButtonClick(View v) {
        // Cancelling returns no data, so the caller receives only RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

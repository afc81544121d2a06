/*
 * Sets up the clipboard-changed trigger: a spinner picks the condition, and for any position other
 * than 0 a content field holds a text value. setInputVisible shows or hides the content title and
 * input, and clears the text when hiding. It is driven both by the spinner listener and by an
 * explicit check after restoreItem. On validate, the position and content become a pipe-joined
 * trigger value, a description and a field map in a RESULT_OK intent, while cancel returns
 * RESULT_CANCELED. isItemUpdate and itemHash come from the launching intent and are returned
 * unchanged.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class ClipboardChangedTriggerActivity extends AppCompatActivity {

    // ----------------------------------
    // Class elements
    // ----------------------------------

    private static final int triggerType = TriggerType.TRIGGER_CLIPBOARD_CHANGED.typeValue;

    // ----------------------------------
    // Local elements
    // ----------------------------------

    private LinearLayout titleLayout;
    private LinearLayout inputLayout;

    private EditText contentField;
    private Spinner stateSpinner;

    private boolean isItemUpdate = false;
    private String itemHash = null;

    // ----------------------------------
    // Private methods
    // ----------------------------------

    private void setInputVisible(boolean truth) {
        if (truth) {
            // Show
            this.titleLayout.setVisibility(View.VISIBLE);
            this.inputLayout.setVisibility(View.VISIBLE);
        } else {
            // Hide
            this.titleLayout.setVisibility(View.GONE);
            this.inputLayout.setVisibility(View.GONE);

            // Reset text
            this.contentField.setText("");
        }
    }

    private void restoreItem() {
        Intent intent = getIntent();

        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Restores position and text only when editing an item with a hash. field1 is the spinner
        // position and field2 the content, the keys buildFieldMap writes.
        if (isItemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked") HashMap<String, String> fields = (HashMap<String, String>)
                    intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
                TextFieldUtils.setValue(contentField, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildFieldMap() {
        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fieldMap.put("field2", contentField.getText().toString());
        return fieldMap;
    }

    // ----------------------------------
    // Overridden methods
    // ----------------------------------

    @Override
    public void onBackPressed() {
        // The slide-right animation is set after super finishes the activity so it applies to this
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.trigger_clipboard_changed);

        // Load settings
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Customize toolbar
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get objects
        this.contentField = findViewById(R.id.myContent);
        this.stateSpinner = findViewById(R.id.state_spinner);
        this.titleLayout = findViewById(R.id.myLayoutContentTitle);
        this.inputLayout = findViewById(R.id.myLayoutContentInput);

        // Events listeners
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    setInputVisible(false);
                } else {
                    setInputVisible(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restore previous item
        restoreItem();
        // Visibility is set from the current selection right after restoreItem instead of waiting
        // for the listener, so a restored non-zero position keeps its restored text visible.
        int selectedItem = stateSpinner.getSelectedItemPosition();
        if (selectedItem == 0) {
            setInputVisible(false);
        } else {
            setInputVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow, reported as android.R.id.home, behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ----------------------------------
    // Events method
    // ----------------------------------

    public void onCancelButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        int selectedState = stateSpinner.getSelectedItemPosition();
        String contentValue = contentField.getText().toString();

        // Check fields
        if (contentValue.isEmpty() && selectedState != 0) {
            DialogUtils.showDialog(ClipboardChangedTriggerActivity.this,
                    getString(R.string.err_some_fields_are_empty));
        } else {
            String[] triggersState = getResources().getStringArray(R.array.trigger_clipboard_changed_arrays);

            // Build result
            String triggerValue = String.valueOf(selectedState) + "|" + contentValue;
            String triggerDescription = triggersState[selectedState];

            // The content line is appended only when text was entered. For example, the entry at
            // index 2, a newline, the trigger_clipboard_changed_value label, " : " and then abc.
            if (!contentValue.isEmpty()) {
                triggerDescription += "\n" + getString(R.string.trigger_clipboard_changed_value) + " : " + contentValue;
            }

            Intent returnIntent = new Intent();
            // Same result extras as the other trigger screens: requestMode fixed at 1, the edit
            // identity echoed back and the field map in the shape restoreItem reads.
            returnIntent.putExtra("requestMode", 1);
            returnIntent.putExtra("requestType", ClipboardChangedTriggerActivity.triggerType);
            returnIntent.putExtra("itemTrigger", triggerValue);
            returnIntent.putExtra("itemDescription", triggerDescription);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isItemUpdate);
            returnIntent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

}

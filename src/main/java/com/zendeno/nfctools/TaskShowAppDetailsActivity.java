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

public class TaskShowAppDetailsActivity extends BasePermissionActivity {

    // Task type for this activity
    private static final int taskType = TaskType.TASK_MISC_SHOW_APP_DETAILS.id;
    // Task related objects
    private boolean updateMode = false;
    /**
     * Stays null for a new task. It is sent back unchanged under "itemHash" so the caller can tell
     * which item an update replaces.
     */
    private String existingHash = null;
    // Task details fields
    private EditText packageNameField;

    /**
     * Must run after packageNameField is assigned in onCreate, because it writes into that field.
     * The field is filled only when "itemUpdate" is true and a hash is present. Otherwise it keeps
     * its layout content.
     */
    private void populateFromIntent() {
        // Get data from parent activity
        Intent intent = getIntent();
        // If there is extras, this is edit mode (update mode)
        this.updateMode = intent.getBooleanExtra("itemUpdate", false);
        this.existingHash = intent.getStringExtra("itemHash");
        // Get additional details when in update mode
        if (updateMode) {
            if (this.existingHash != null) {
                // Fill fields with task details
                @SuppressWarnings("unchecked")
                HashMap<String, String> itemFields = (HashMap<String, String>) intent
                        .getSerializableExtra("itemFields");
                if (itemFields != null) {
                    String field1 = itemFields.get("field1");
                    TextFieldUtils.setValue(this.packageNameField, field1);
                }
            }
        }
    }

    private HashMap<String, String> buildItemFields() {
        // Set item fields specific to this Activity
        HashMap<String, String> itemFieldsMap = new HashMap<String, String>();
        // The "field1" key must match the one read in populateFromIntent, or an edited task would
        // reopen with an empty field.
        itemFieldsMap.put("field1", this.packageNameField.getText().toString());
        return itemFieldsMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the current field text untouched.
        if ((resultCode == RESULT_OK)) {
            String packageName = data.getStringExtra("packageName");
            // Set the package name in EditText field on screen
            packageNameField.setText(packageName);
            // Put cursor at the end
            packageNameField.setSelection(packageName.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides right on close, the reverse of the slide-left used when opening the chooser.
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

        // Set content view layout
        setContentView(R.layout.task_show_app_details);

        // Fix orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Get a reference to the action bar and set it up
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Get a reference to "package name" field
        this.packageNameField = (EditText) findViewById(R.id.myAppRecord);

        // Populate interface from Intent extras
        populateFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves exactly like Back, including the slide-right transition.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only on create, so the warning is refreshed each time the
        // screen returns to the front.
        super.onResume();
        // Manage permissions warning for this task Activity
        showPermissionWarning(taskType);
    }

    public void onSelectPackageButtonClick(View view) {
        Intent intent = new Intent(this, ChoosePackageActivity.class);
        // Open activity
        startActivityForResult(intent, 1);
        // Add cool animation
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        // Get app package name
        String packageName = this.packageNameField.getText().toString();
        // An empty name shows a message and keeps the activity open, with no result set.
        if (packageName.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_package_name_is_empty));
        } else {
            // Prepare packaging the parameters
            Intent extras = new Intent();
            // Request item mode
            extras.putExtra("requestMode", 2);
            // Selected task
            extras.putExtra("requestType", taskType);
            // Put parameters we got
            extras.putExtra("itemTask", packageName);
            // The package name serves as both the task value and its shown description.
            extras.putExtra("itemDescription", packageName);
            // Hash
            extras.putExtra("itemHash", this.existingHash);
            // Update item or not ?
            extras.putExtra("itemUpdate", this.updateMode);
            // Set item fields specific to this Activity
            extras.putExtra("itemFields", buildItemFields());
            // Return the result
            setResult(RESULT_OK, extras);
            // Close Activity
            finish();
            // Add cool animation
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

}

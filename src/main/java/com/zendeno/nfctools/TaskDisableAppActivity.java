/*
 * Edits one task that takes an application package name and returns it to the activity that
 * started it. onCreate binds the text field and then prefills it from the launching intent when an
 * existing item is being edited. The select button opens ChoosePackageActivity, and its result is
 * written into the field. Validation packs the name, the task type, the echoed item hash and
 * update flag, and a field map into a result intent, or shows an error dialog when the name is
 * empty.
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

public class TaskDisableAppActivity extends BasePermissionActivity {

    /**
     * Task type id sent back as requestType and passed to the permission warning on each resume.
     */
    private static final int taskType = TaskType.TASK_DISABLE_APP.id;
    private EditText packageNameField;
    /**
     * Edit-mode state read from the launching intent and echoed back unchanged in the result
     * intent.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    // Load item fields
    private void loadItemFields() {
        @SuppressWarnings("unchecked")
        HashMap<String, String> fields;

        final Intent intent = getIntent();

        this.isUpdate = intent.getBooleanExtra("itemUpdate", false);
        this.itemHash = intent.getStringExtra("itemHash");

        // Stored fields are restored only when editing and a hash is given; a new item, or an
        // update without a hash, leaves the field as the layout sets it.
        if (this.isUpdate && this.itemHash != null) {
            fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");

            if (fields != null) {
                // field1 holds the package name, the same key that buildItemFields writes.
                TextFieldUtils.setValue(packageNameField, fields.get("field1"));
            }
        }
    }

    // Get item fields
    private HashMap<String, String> buildItemFields() {
        // Keyed as field1 so that loadItemFields can restore the value when this item is edited
        // again.
        final HashMap<String, String> itemFields = new HashMap<String, String>();

        itemFields.put("field1", packageNameField.getText().toString());

        return itemFields;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is taken as a package choice, whatever its requestCode. The caret goes to
        // the end of the name, so a 12-character name puts it at position 12.
        if (resultCode == RESULT_OK) {
            final String packageName = data.getStringExtra("packageName");
            packageNameField.setText(packageName);
            packageNameField.setSelection(packageName.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Override default transition
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Cancel button
    public void onCancelButtonClick(final View v) {
        setResult(RESULT_CANCELED, null);
        finish();

        // Override default transition
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_disable_app);

        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Setup toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

        setSupportActionBar(toolbar);

        // Must be bound before loadItemFields runs, because that method writes into this field.
        this.packageNameField = (EditText) findViewById(R.id.myAppRecord);

        this.loadItemFields();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so the warning shows again after the user
        // comes back from another screen.
        this.showPermissionWarning(taskType);
    }

    // Select application
    public void onSelectPackageButtonClick(final View v) {
        final Intent intent = new Intent(this, ChoosePackageActivity.class);
        // Request code 1; onActivityResult fills the field from the returned packageName extra.
        startActivityForResult(intent, 1);

        // Override default transition
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Validate button
    public void onValidateButtonClick(final View v) {
        // Check for input errors
        final String verifyPackageName = packageNameField.getText().toString();

        // Only an empty name is rejected; the text is not otherwise checked.
        if (!verifyPackageName.isEmpty()) {
            final Intent returnIntent = new Intent();

            returnIntent.putExtra("requestMode", 2);

            returnIntent.putExtra("requestType", taskType);

            // The package name serves as both the task value and its description.
            returnIntent.putExtra("itemTask", verifyPackageName);
            returnIntent.putExtra("itemDescription", verifyPackageName);

            returnIntent.putExtra("itemHash", this.itemHash);
            returnIntent.putExtra("itemUpdate", this.isUpdate);

            returnIntent.putExtra("itemFields", this.buildItemFields());

            setResult(RESULT_OK, returnIntent);

            finish();

            // Override default transition
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Error: package name is empty
            DialogUtils.showDialog(TaskDisableAppActivity.this, getString(R.string.err_package_name_is_empty));
        }
    }
}

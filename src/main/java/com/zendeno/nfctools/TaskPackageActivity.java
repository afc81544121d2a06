/*
 * Lets the user type a package name or pick one from ChoosePackageActivity, then returns it to the
 * caller as an edited task item. onCreate binds the field and calls loadItemFields, which restores
 * field1 when the launching intent marks an update with a hash. onActivityResult fills the field
 * from the chooser. onValidateButtonClick packs the name, the task type, the unchanged hash and
 * update flag, and the field map into the result intent. onResume repeats the permission warning
 * for the subclass's task type every time the screen comes back.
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
 * Base of the task editors whose value is a package name, typed or picked with
 * ChoosePackageActivity (the shape of TaskKillAppActivity). Only the task type differs.
 */
public abstract class TaskPackageActivity extends BasePermissionActivity {

    // Task type of the subclass
    private final int taskType;

    // Views
    private EditText packageEditText;

    // Extras values
    private boolean isUpdate = false;
    /**
     * Null for a new item; whatever arrived in the launching intent is passed back unchanged in
     * the result.
     */
    private String itemHash = null;

    /**
     * Subclasses pass the task type id, which is used both for the permission warning in onResume
     * and as the requestType extra of the result.
     */
    protected TaskPackageActivity(int taskType) {
        this.taskType = taskType;
    }

    private void loadItemFields() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(packageEditText, fields.get("field1"));
            }
        }
    }

    /**
     * Returns a fresh map holding only field1, the current text, which loadItemFields reads back
     * when the item is edited again.
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", packageEditText.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The package chooser is the only activity started for a result
        if (resultCode == RESULT_OK) {
            String resultPackage = data.getStringExtra("packageName");
            packageEditText.setText(resultPackage);
            // Puts the cursor after the chosen name, e.g. at index 20 for a 20-character package
            // name.
            packageEditText.setSelection(resultPackage.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right, the reverse of the left slide used when the chooser
        // opens.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // A cancelled result carries no data, so the caller receives no item.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same views as the kill app editor
        setContentView(R.layout.task_kill_app);

        // Apply the configured screen orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        packageEditText = (EditText) findViewById(R.id.myAppRecord);

        // Must run after packageEditText is bound, since restoring writes into it.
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
        // Runs on every resume, including the return from the chooser, so the warning is checked
        // again each time the screen comes back.
        showPermissionWarning(taskType);
    }

    public void onSelectPackageButtonClick(View view) {
        Intent intent = new Intent(this, ChoosePackageActivity.class);
        // Request code 1; onActivityResult does not check it and treats any OK result as the
        // chooser's answer.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        String itemPackage = packageEditText.getText().toString();

        if (!itemPackage.isEmpty()) {
            Intent data = new Intent();
            // requestMode is always 2 here, as in the other task editors.
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            // The package name serves as both the task value and its description
            data.putExtra("itemTask", itemPackage);
            data.putExtra("itemDescription", itemPackage);
            // The hash and update flag are returned as they arrived
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // An empty name keeps the screen open with an error message and returns nothing.
            DialogUtils.showMessage(this, getString(R.string.err_package_name_is_empty));
        }
    }
}

/*
 * Edits the package name for a kill-app task, either typed in or picked in ChoosePackageActivity,
 * and returns it to the launching activity as a result Intent. onCreate builds the screen, then
 * calls loadItemExtras, which reads the launch extras and refills the text field when an existing
 * task is being edited. onActivityResult writes a picked package into that same field.
 * onValidateButtonClick packs the field, isUpdate and itemHash into the result and finishes with
 * RESULT_OK (-1). Cancel finishes with RESULT_CANCELED (0) and sends no data.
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

public class TaskKillAppActivity extends BasePermissionActivity {

    // Views
    private EditText packageEditText;
    // Task types
    private static final int taskType = TaskType.TASK_MISC_KILL_APP.id;
    // Extras values
    private boolean isUpdate = false;
    /**
     * Identifies the edited item; read from the launch Intent and passed back unchanged, so it
     * stays null for a new task.
     */
    private String itemHash = null;

    /**
     * The field is refilled only when itemUpdate is true and itemHash is present; otherwise the
     * field keeps whatever the layout gives it.
     */
    private void loadItemExtras() {
        Intent mIntent = this.getIntent();
        isUpdate = mIntent.getBooleanExtra("itemUpdate", false);
        itemHash = mIntent.getStringExtra("itemHash");

        // On edit task case
        if (isUpdate && itemHash != null) {
            // The cast is unchecked because getSerializableExtra returns a plain Serializable; the
            // caller has to send a HashMap of strings under "itemFields".
            @SuppressWarnings("unchecked")
            HashMap<String, String> mItemFields = (HashMap<String, String>) mIntent.getSerializableExtra("itemFields");
            if (mItemFields != null) {
                TextFieldUtils.setValue(packageEditText, mItemFields.get("field1"));
            }
        }
    }

    /**
     * Uses the same "field1" key that loadItemExtras reads, so a saved task reopens with its
     * package name.
     */
    private HashMap<String, String> buildItemFields() {
        HashMap<String, String> mItemFields = new HashMap<>();
        mItemFields.put("field1", packageEditText.getText().toString());
        return mItemFields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK (-1) is taken as a picked package, since request code 1 is the only
        // request this activity starts.
        if (resultCode == -1) {
            String resultPackage = data.getStringExtra("packageName");
            packageEditText.setText(resultPackage);
            // Puts the cursor after the new text; for a 15-character package name the cursor lands
            // at position 15.
            packageEditText.setSelection(resultPackage.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Cancel button clicked
     */
    public void onCancelButtonClick(View view) {
        setResult(0, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_kill_app);

        // Apply the configured screen orientation
        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(this.getApplicationContext()));

        // Set custom actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        this.setSupportActionBar(toolbar);

        // Must be looked up before loadItemExtras runs, because that method writes the saved
        // package name into this field.
        packageEditText = (EditText) findViewById(R.id.myAppRecord);

        // Load extras
        loadItemExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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

        showPermissionWarning(taskType);
    }

    /**
     * Select package device button clicked
     */
    public void onSelectPackageButtonClick(View view) {
        Intent intent = new Intent(this, ChoosePackageActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Validate button clicked
     */
    public void onValidateButtonClick(View view) {

        String itemPackage = packageEditText.getText().toString();

        // Only an empty field is rejected; the text is not checked against any package-name
        // format.
        if (!itemPackage.isEmpty()) {

            Intent data = new Intent();
            data.putExtra("requestMode", 2);
            data.putExtra("requestType", taskType);
            data.putExtra("itemTask", itemPackage);
            // The package name also serves as the task's visible description.
            data.putExtra("itemDescription", itemPackage);
            data.putExtra("itemHash", itemHash);
            data.putExtra("itemUpdate", isUpdate);
            data.putExtra("itemFields", buildItemFields());

            setResult(-1, data);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_package_name_is_empty));
        }

    }

}

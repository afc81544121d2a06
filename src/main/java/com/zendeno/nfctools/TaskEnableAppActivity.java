/*
 * Provides an Android screen where the user types or picks a package name, and returns it to the
 * calling activity as an "enable app" task. onCreate binds the text field and then prefills it
 * from the launching intent when an existing item is being edited. The select button opens
 * ChoosePackageActivity, and onActivityResult copies the returned package name into the field. The
 * validate button packs the name, hash, update flag and field map into a result intent, or shows
 * an error when the field is empty.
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

public class TaskEnableAppActivity extends BasePermissionActivity {

    /**
     * Task type id used both for the permission warning in onResume and as the requestType extra
     * of the result.
     */
    private static final int TASK_TYPE_ENABLE_APP = TaskType.TASK_ENABLE_APP.id;

    private EditText appNameInput;

    /**
     * itemUpdate and itemHash are read from the launching intent and sent back unchanged in the
     * result; for a new item they stay false and null.
     */
    private boolean itemUpdate = false;
    private String itemHash = null;

    /**
     * Must run after appNameInput is bound, since it writes into the field; it prefills only when
     * the update flag is set and a hash is present.
     */
    private void loadItemFromIntent() {
        Intent intent = getIntent();
        itemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        if (itemUpdate && (itemHash != null)) {

            HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");

            if (itemFields != null) {
                String field1 = itemFields.get("field1");
                TextFieldUtils.setValue(appNameInput, field1);
            }
        }
    }

    /**
     * Stores the text under "field1", the same key loadItemFromIntent reads, so a saved item
     * reopens with its value.
     */
    private HashMap<String, String> collectItemFields() {
        HashMap<String, String> itemFields = new HashMap<>();
        itemFields.put("field1", appNameInput.getText().toString());

        return itemFields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is taken to come from the package chooser, the only activity started for a
        // result here (request code 1).
        if (resultCode == RESULT_OK) {
            String packageName = data.getStringExtra("packageName");

            appNameInput.setText(packageName);
            // Puts the caret after the inserted name, e.g. at index 15 for "com.example.app".
            appNameInput.setSelection(packageName.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_enable_app);

        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        appNameInput = (EditText) findViewById(R.id.myAppRecord);

        // Load parameters
        loadItemFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(TASK_TYPE_ENABLE_APP);
    }

    public void onSelectPackageButtonClick(View v) {
        startActivityForResult(new Intent(TaskEnableAppActivity.this, ChoosePackageActivity.class), 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View v) {
        String packageName = appNameInput.getText().toString();
        // The package name doubles as the item description.
        String description = packageName;

        // Only an empty field is rejected; whitespace such as " " passes because only isEmpty is
        // checked.
        if (!packageName.isEmpty()) {
            // Create response intent
            Intent intent = new Intent();

            // Add parameters to intent
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", TASK_TYPE_ENABLE_APP);
            intent.putExtra("itemTask", packageName);
            intent.putExtra("itemDescription", description);
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", itemUpdate);
            intent.putExtra("itemFields", collectItemFields());

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            DialogUtils.showMessage(this, getString(R.string.err_package_name_is_empty));
        }
    }


}

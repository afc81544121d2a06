/*
 * onCreate binds the profile field and the action spinner, and loadItemExtras fills them from the
 * launching intent when an existing item is edited. onValidateButtonClick refuses an empty profile
 * or one containing "|". It turns the spinner position into the task string and a description
 * taken from the action array, and returns them with the field map and the unchanged update flag
 * and hash.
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

/**
 * Editor of the OpenVPN task: a profile name of the VPN client and connect (0) or disconnect (1).
 * The task string is "profile|position"; field1 keeps the action position, field2 the profile.
 */
public class OpenVpnTaskActivity extends BasePermissionActivity {

    private static final int taskType = TaskType.TASK_OPENVPN.id;

    private EditText profileEdit;
    private Spinner actionSpinner;

    private boolean itemUpdate = false;
    /**
     * Read from the intent and passed back unchanged; null for a new item.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_openvpn);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        this.profileEdit = findViewById(R.id.myProfile);
        this.actionSpinner = findViewById(R.id.actionSpinner);

        // Runs after the views are found, since it writes into them.
        loadItemExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume.
        showPermissionWarning(taskType);
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow behaves like the back button, including the slide animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadItemExtras() {
        Intent it = getIntent();

        this.itemUpdate = it.getBooleanExtra("itemUpdate", false);
        this.itemHash = it.getStringExtra("itemHash");

        // Fields are restored only when the update flag and a hash are both present; otherwise the
        // layout defaults stay.
        if (this.itemUpdate && (this.itemHash != null)) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>) it.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // Restored with the same keys that collectFields writes.
                TextFieldUtils.setValue(this.actionSpinner, itemFields.get("field1"));
                TextFieldUtils.setValue(this.profileEdit, itemFields.get("field2"));
            }
        }
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> itemFields = new HashMap<String, String>();
        itemFields.put("field1", String.valueOf(this.actionSpinner.getSelectedItemPosition()));
        itemFields.put("field2", this.profileEdit.getText().toString());
        return itemFields;
    }

    public void onValidateButtonClick(View v) {
        String profile = this.profileEdit.getText().toString();
        // -1 (no selection) when the spinner holds nothing.
        int action = this.actionSpinner.getSelectedItemPosition();

        if (profile.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }
        // The runner needs exactly two parts: "|" cannot be part of the profile name.
        if (profile.contains("|") || action < 0) {
            // Also reached when no action is selected, which keeps the array lookup below from
            // using -1.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        // The position indexes task_openvpn_action_arrays, so 1 picks its second entry for the
        // description.
        String actionName = getResources().getStringArray(R.array.task_openvpn_action_arrays)[action];

        Intent i = new Intent();
        i.putExtra("requestMode", 2);
        i.putExtra("requestType", taskType);
        // For example, profile "work" with connect gives "work|0".
        i.putExtra("itemTask", profile + "|" + action);
        // The description is the action text, " : ", then the profile.
        i.putExtra("itemDescription", actionName + " : " + profile);
        i.putExtra("itemHash", this.itemHash);
        i.putExtra("itemUpdate", this.itemUpdate);
        i.putExtra("itemFields", collectFields());

        setResult(Activity.RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v) {
        // Cancel returns no data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

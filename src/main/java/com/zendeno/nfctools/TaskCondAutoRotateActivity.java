/*
 * Edits a condition with two spinners: a state and an include/exclude choice. It returns both as
 * an encoded task value, a readable description and a field map. onCreate inflates the layout,
 * finds the spinners and sets include/exclude to position 1. It then calls restoreFields, which
 * can replace both positions with the values of an item being edited. onResume refreshes the
 * inherited permission warning. Validate sends everything back with RESULT_OK, while cancel
 * returns RESULT_CANCELED with no data, and both close with the same slide-right transition.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskCondAutoRotateActivity extends BasePermissionActivity {

    /**
     * Used both for the permission lookup and as the requestType extra in the result.
     */
    private static final int requestType = TaskType.TASK_COND_IS_AUTO_ROTATE.id;

    // Editing state
    private boolean isUpdate = false;
    /**
     * Taken from the launching intent and returned unchanged, so the caller can match an edited
     * item.
     */
    private String itemHash = null;

    // Widgets
    private Spinner stateSpinner;
    private Spinner incExcSpinner;

    /**
     * Restores values only when itemUpdate is true and a hash is present. The saved values are
     * spinner positions stored as strings under the same keys that collectFields writes. A missing
     * map leaves the defaults from onCreate.
     */
    private void restoreFields() {
        Intent i = getIntent();
        isUpdate = i.getBooleanExtra("itemUpdate", false);
        itemHash = i.getStringExtra("itemHash");

        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
            if (fields != null) {
                String v = fields.get("field1");
                TextFieldUtils.setValue(stateSpinner, v);
                v = fields.get("field2");
                TextFieldUtils.setValue(incExcSpinner, v);
            }
        }
    }

    /**
     * The keys must stay in step with restoreFields, or edited items reopen with their defaults.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fields.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));
        return fields;
    }

    private String buildTaskValue() {
        // The two positions are joined as digits before encoding. For example, state 0 with
        // include/exclude 1 gives "01".
        String inStr = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
        return Conversions.encode(inStr);
    }

    private String buildDescription() {
        String me1;
        String itemDesc;

        me1 = getString(R.string.cond_desc_exclude);
        // The state position indexes states_cond_arrays, so that array must have an entry for
        // every spinner position.
        itemDesc = getResources().getStringArray(R.array.states_cond_arrays)[stateSpinner.getSelectedItemPosition()];

        // Only position 1 picks the include label. Every other position keeps the exclude label,
        // giving "<state text> : <label>".
        if (incExcSpinner.getSelectedItemPosition() == 1) {
            me1 = getString(R.string.cond_desc_include);
        }

        return itemDesc + " : " + me1;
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
        setContentView(R.layout.task_cond_auto_rotate);
        // Screen orientation comes from AppConfig instead of the manifest.
        this.setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        this.setSupportActionBar(toolbar);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // This default is set before restoreFields so that a saved value can override it.
        incExcSpinner.setSelection(1);
        restoreFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow behaves exactly like the back key, including the
            // transition.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the warning updates after the user returns from a permission
        // request.
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View v) {
        Intent r = new Intent();
        // The result carries the task, its description, the hash, the update flag and the field
        // map that restoreFields reads back when the item is edited later.
        r.putExtra("requestMode", 2);
        r.putExtra("requestType", requestType);
        r.putExtra("itemTask", buildTaskValue());
        r.putExtra("itemDescription", buildDescription());
        r.putExtra("itemHash", itemHash);
        r.putExtra("itemUpdate", isUpdate);
        r.putExtra("itemFields", collectFields());

        setResult(RESULT_OK, r);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

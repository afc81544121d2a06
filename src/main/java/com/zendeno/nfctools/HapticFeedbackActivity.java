/*
 * Lets the user pick a state from a spinner to configure a haptic feedback task, and returns the
 * choice to the calling activity as a result intent. When launched in edit mode with an item hash,
 * readIntentExtras prefills the spinner from the saved "itemFields" map. onValidateButtonClick
 * packs the selected position, its label, the echoed hash and update flag, and collectFieldValues'
 * map into the result. Cancel, back and validate all close with the same slide-right transition.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class HapticFeedbackActivity extends BasePermissionActivity {
    
    /**
     * Task id sent back as "requestType" and also used to pick the permission warning on each
     * resume.
     */
    private static final int HAPTIC_FEEDBACK_REQUEST_TYPE = TaskType.TASK_CONFIG_HAPTIC_FEEDBACK.id;
    // Views
    private Spinner stateSpinner;

    // Item update/edit mode
    private boolean isItemUpdate = false;
    private String itemHash = null;

    private void readIntentExtras() {
        Intent intent = getIntent();
        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Prefill only when both the update flag and a hash are present; otherwise the spinner
        // keeps its layout default.
        if (!isItemUpdate || itemHash == null) return;
        @SuppressWarnings("unchecked")
        final HashMap<String, String> itemFields =
                (HashMap<String, String>) intent.getSerializableExtra("itemFields");
        if (itemFields == null) return;
        // field1 holds the spinner position as a decimal string, the form collectFieldValues
        // writes, so an edited item reopens on its saved choice.
        TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
    }

    private HashMap<String, String> collectFieldValues() {
        final HashMap<String, String> fieldValues = new HashMap<>();
        // Position is stored as text, e.g. the third entry gives "2".
        fieldValues.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fieldValues;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    public void onCancelButtonClick(View view) {
        // A cancelled result carries no data intent.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_haptic_feedback);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myAwesomeToolbar);

        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // Must run after the spinner lookup, since prefilling writes to stateSpinner.
        readIntentExtras();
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
        // Runs each time the activity comes to the foreground, not only at creation.
        showPermissionWarning(HAPTIC_FEEDBACK_REQUEST_TYPE);
    }
    
    public void onValidateButtonClick(View view) {
        String itemTask = String.valueOf(stateSpinner.getSelectedItemPosition());
        if (itemTask.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_incorrect_url));
        } else {
            Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", HAPTIC_FEEDBACK_REQUEST_TYPE);
            intent.putExtra("itemTask", itemTask);
            intent.putExtra("itemDescription",
                    getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            // Hash and update flag are echoed unchanged from the launching intent; the hash is
            // null when the activity was not opened for editing.
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isItemUpdate);
            intent.putExtra("itemFields", collectFieldValues());
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
    
}

/*
 * Lets the user set up the app-state trigger from two inputs: a package name, typed or picked in
 * ChoosePackageActivity, and a state chosen in a spinner. onCreate binds the views and calls
 * restoreItem, which refills them when an existing item is being edited. On API level 23 (M) and
 * above, onCreate also warns when usage-stats access is missing. On validate, buildTriggerValue,
 * buildDescription and buildFieldMap turn the inputs into the extras of a RESULT_OK intent, while
 * cancel returns RESULT_CANCELED with no data. isItemUpdate and itemHash are read from the
 * launching intent and returned unchanged.
 */
package com.zendeno.droidautomation.triggers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.nfctools.ChoosePackageActivity;

import java.util.HashMap;

public class AppStateTriggerActivity extends AppCompatActivity {

    // ----------------------------------
    // Class elements
    // ----------------------------------

    private static final int triggerType = TriggerType.TRIGGER_APP_STATE.typeValue;

    // ----------------------------------
    // Local elements
    // ----------------------------------

    private EditText packageField;
    private Spinner stateSpinner;

    /**
     * Edit identity taken from the launching intent in restoreItem; a new item returns false and a
     * null hash in the result.
     */
    private boolean isItemUpdate = false;
    private String itemHash = null;

    // ----------------------------------
    // Private methods
    // ----------------------------------

    private void restoreItem() {
        Intent intent = getIntent();

        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Fields are restored only for an edit that names a hash, otherwise the layout defaults
        // stay. field1 holds the package and field2 the spinner position, the same keys
        // buildFieldMap writes, so the two methods must change together.
        if (isItemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked") HashMap<String, String> fields = (HashMap<String, String>)
                    intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(packageField, fields.get("field1"));
                TextFieldUtils.setValue(stateSpinner, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildFieldMap() {
        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("field1", packageField.getText().toString());
        // The state is stored as the spinner position in decimal, e.g. "1", not as its label.
        fieldMap.put("field2", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fieldMap;
    }

    private String buildDescription() {
        String[] triggersState = getResources().getStringArray(R.array.trigger_app_state_arrays);
        // The label is looked up by spinner position in trigger_app_state_arrays, so that array's
        // order must line up with the spinner's positions. For example, position 1 with package
        // com.example.app gives the entry at index 1, a newline, then com.example.app.
        return triggersState[stateSpinner.getSelectedItemPosition()] + "\n" + packageField.getText().toString();
    }

    private String buildTriggerValue() {
        String state = String.valueOf(stateSpinner.getSelectedItemPosition());
        String target = packageField.getText().toString();

        // Only the package is checked, since the spinner always supplies a position; an empty
        // package shows this dialog and returns null.
        if (target.isEmpty()) {
            DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_empty));
            return null;
        }
        // Package first, state second, joined by a pipe: com.example.app with position 1 gives
        // "com.example.app|1".
        return target + "|" + state;
    }

    // ----------------------------------
    // Overridden methods
    // ----------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // An OK result is taken as the chooser's answer; its packageName extra fills the field and
        // the cursor is placed at the end of the text.
        if (resultCode == Activity.RESULT_OK) {
            // Get selected app package
            String packageName = intent.getStringExtra("packageName");
            packageField.setText(packageName);
            packageField.setSelection(packageName.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition applies to the finish that super just started, giving the
        // slide-right exit used on every close path here.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.trigger_app_state);

        // Load settings
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Customize toolbar
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get objects
        this.packageField = findViewById(R.id.myAppRecord);
        // Views must be bound before restoreItem, which writes into them.
        this.stateSpinner = findViewById(R.id.state_spinner);

        // Restore previous item
        restoreItem();

        // Check if usage stats are enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.hasUsageStatsAccess()) {
            // Positive opens the usage-access settings through AppUtils; negative only closes the
            // dialog, and nothing stops the trigger from being saved either way.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        AppUtils.openUsageAccessSettings();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.warning_usage_stats_message))
                    .setPositiveButton(getString(R.string.warning_usage_stats_go), dialogClickListener)
                    .setNegativeButton(getString(R.string.warning_usage_stats_cancel), dialogClickListener)
                    .setIcon(R.drawable.info_icon)
                    .setTitle(getString(R.string.warning_usage_stats_title)).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation arrow is reported as android.R.id.home and handled like the
            // back key.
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

    public void onSelectPackageButtonClick(View view) {
        Intent intent = new Intent(this, ChoosePackageActivity.class);
        // The chosen package comes back through onActivityResult; the slide-left animation marks
        // moving forward.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        String triggerValue = buildTriggerValue();
        // Null means buildTriggerValue rejected the input; only a non-empty value leads to a
        // result.
        if (triggerValue == null || triggerValue.isEmpty()) {
            DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            String triggerDescription = buildDescription();

            Intent returnIntent = new Intent();
            // The result carries the pipe-joined trigger value, its display description, the edit
            // identity and the raw field map in the shape restoreItem reads; requestMode is always
            // 1 from this screen.
            returnIntent.putExtra("requestMode", 1);
            returnIntent.putExtra("requestType", AppStateTriggerActivity.triggerType);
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

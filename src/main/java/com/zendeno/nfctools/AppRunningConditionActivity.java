/*
 * Lets the user set up an "is app running" condition by choosing a package name and an
 * include/exclude option, then returns it to the calling screen as a result Intent. The package
 * name can be typed in or picked in ChoosePackageActivity, whose reply arrives in
 * onActivityResult. When the launching Intent marks an update, the saved field map prefills both
 * widgets. On validation, buildTask, buildDescription and buildFields all read the same two
 * widgets, so the task string, the description and the field map always agree. On API 21 and
 * later, a dialog may offer to open the usage-access settings.
 */
package com.zendeno.nfctools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class AppRunningConditionActivity extends BasePermissionActivity {

    /**
     * Sent back as requestType and passed to the permission warning on every resume.
     */
    private static final int conditionType = TaskType.TASK_COND_IS_APP_RUNNING.id;

    private EditText packageInput;

    private Spinner includeExcludeSpinner;

    /**
     * Both values come from the launching Intent and are sent back unchanged in the result, so the
     * caller can tell which item was edited; itemHash stays null for a new item.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Needs the widgets already bound, so onCreate calls it after findViewById. The field1/field2
     * keys match buildFields, so a saved item restores the same text and spinner position.
     */
    private void loadExistingItem()
    {
        Intent iIntent = getIntent();
        isUpdate = iIntent.getBooleanExtra("itemUpdate", false);
        itemHash = iIntent.getStringExtra("itemHash");

        // Prefills only when the update flag is set and a hash is present; otherwise the widgets
        // keep their defaults.
        if (isUpdate && itemHash!=null)
        {
            // Unchecked cast of the map that buildFields produced for this item earlier.
            final HashMap<String,String> extras = (HashMap<String, String>) iIntent.getSerializableExtra("itemFields");
            if (extras != null)
            {
                TextFieldUtils.setValue(packageInput, extras.get("field1"));
                TextFieldUtils.setValue(includeExcludeSpinner, extras.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildFields()
    {
        HashMap<String, String> ret = new HashMap<>();
        ret.put("field1", packageInput.getText().toString());
        // The spinner position is stored as a decimal string, for example "1", which
        // loadExistingItem passes back to TextFieldUtils.
        ret.put("field2", String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));

        return ret;
    }

    /**
     * Joins package and spinner position with a pipe; for example, "com.example.app" with position
     * 1 gives "com.example.app|1".
     */
    private String buildTask() {
        String ret = "";

        ret += packageInput.getText().toString() + "|";
        ret += String.valueOf(includeExcludeSpinner.getSelectedItemPosition());
        return ret;
    }

    private String buildDescription()
    {
        String ret = this.getString(R.string.task_cond_running_app_title);
        ret +=" : " + packageInput.getText().toString();

        // Position 1 selects the include text; any other position selects the exclude text.
        ret += "\n" + (includeExcludeSpinner.getSelectedItemPosition()==1?
                this.getString(R.string.cond_desc_include) : this.getString(R.string.cond_desc_exclude));
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, because the only request this activity starts is the
        // package chooser. The cursor is then moved to the end of the inserted name.
        if (resultCode == RESULT_OK) {
            String selectedPackage = data.getStringExtra("packageName");
            packageInput.setText(selectedPackage);
            packageInput.setSelection(selectedPackage.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Played after super so the closing slide overrides the default exit transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v)
    {
        // Cancelling sends no data, so the caller keeps its item unchanged.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_app_running);

        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(this.getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        packageInput = (EditText) findViewById(R.id.myPackage);

        includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // A new item starts at position 1 (the include description); loadExistingItem may then
        // override it.
        includeExcludeSpinner.setSelection(1);

        loadExistingItem();

        // Ask the user to grant usage access when it is needed and missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The dialog is shown only on API 21 and later, inside the automation app and with usage
            // access missing. The negative button just closes it.
            if (AppConfig.getInstance().isDroidAutomation()) {
                // The prompt appears each time the screen is created while access is still
                // missing.
                if (!AppUtils.hasUsageStatsAccess()) {
                    // A single listener serves both buttons: positive opens the settings screen,
                    // and negative does nothing beyond the dialog's own dismissal.
                    DialogInterface.OnClickListener listener = (dialog, button) -> {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                AppUtils.openUsageAccessSettings();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    };
                    new AlertDialog.Builder(this).setMessage(getString(R.string.warning_usage_stats_message))
                            .setPositiveButton(getString(R.string.warning_usage_stats_go), listener)
                            .setNegativeButton(getString(R.string.warning_usage_stats_cancel), listener)
                            .setIcon(R.drawable.info_icon)
                            .setTitle(getString(R.string.warning_usage_stats_title))
                            .show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar arrow goes through onBackPressed, so it plays the same slide animation
            // as the back key.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including returns from the package chooser and the settings
        // screen.
        showPermissionWarning(conditionType);
    }

    public void onSelectPackageButtonClick(View v)
    {
        Intent iIntent = new Intent(this, ChoosePackageActivity.class);
        // Request code 1; the chosen package name comes back through onActivityResult.
        startActivityForResult(iIntent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View v)
    {
        // Only the package text is checked, since the spinner always has a selection.
        if (packageInput.getText().toString().isEmpty())
        {
            DialogUtils.showMessage(this, this.getString(R.string.err_some_fields_are_empty));
            return;
        } else {
            Intent iIntentResponse = new Intent();
            iIntentResponse.putExtra("requestMode", 2);
            iIntentResponse.putExtra("requestType", conditionType);
            iIntentResponse.putExtra("itemTask", buildTask());
            iIntentResponse.putExtra("itemDescription", buildDescription());
            // Null when creating a new item; the caller gets back whatever hash it sent.
            iIntentResponse.putExtra("itemHash", itemHash);
            iIntentResponse.putExtra("itemUpdate", isUpdate);
            iIntentResponse.putExtra("itemFields", buildFields());
            setResult(RESULT_OK, iIntentResponse);
            finish();

            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

/*
 * Lets the user pick a profile file, preview what it holds, and import it. onSelectFileClick opens
 * the app's file manager in file mode, and onActivityResult passes the chosen path to
 * showProfileReport. That method reads and parses the file into the profile field and writes a
 * summary into reportView. onValidateButtonClick saves that parsed profile, asks the profile list
 * to refresh and reschedules its triggers. The profile field is the only state linking preview to
 * import, so a file must be picked before anything can be imported.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeno.droidautomation.model.AutomationProfile;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.core.CoreSettings;

public class ImportAutomationProfileActivity extends AppCompatActivity {
    private EditText filePathInput;
    private TextView reportView;
    /**
     * Set by showProfileReport once a file passes the size and content checks; null means no file
     * has been picked or the last one was rejected before parsing.
     */
    private AutomationProfile profile = null;
    /**
     * Checks run from cheapest to costliest: size, then content, then JSON parse. Each failure
     * writes its own message to reportView and returns.
     */
    private void showProfileReport(String filePath) {

        long fileSize = FileUtils.getFileSize(filePath);

        // Files above 10 MB are rejected
        if (fileSize > 10485760L) {
            reportView.setText(getString(R.string.import_profile_report_file_too_big));
            return;
        }

        String profileData = FileUtils.readTextFile(filePath);

        // A null or empty read gets the same message as a file that fails to parse.
        if (profileData == null || profileData.isEmpty()) {
            reportView.setText(getString(R.string.import_profile_report_file_incorrect));
            return;
        }

        profile = new AutomationProfile();

        if (!profile.fromJson(profileData)) {
            reportView.setText(getString(R.string.import_profile_report_file_incorrect));
            return;
        }

        // The first line is the found label, the profile name and the formatted size in
        // parentheses; the trigger and task counts follow on the next line, joined by a dash.
        String report = getString(R.string.import_profile_report_profile_found)
                + " " + profile.getName()
                + " (" + FileUtils.formatFileSize(fileSize)
                + ")\n";

        // The count is passed twice: once to choose the plural form, once to fill the number into
        // the string.
        report += getResources().getQuantityString(R.plurals.plurals_triggers, profile.getTriggerCount(), profile.getTriggerCount());

        report += " - " + getResources().getQuantityString(R.plurals.plurals_tasks, profile.getTaskCount(), profile.getTaskCount());

        // Pro Warning
        if (!CoreSettings.getInstance().getActive() && profile.hasUnsupportedItem()) {
            // Unsupported items are dropped from the in-memory profile here, so
            // onValidateButtonClick saves it without them.
            profile.removeUnsupportedItems();
            report += "\n\n" + getString(R.string.import_profile_report_pro_warning);
        }

        reportView.setText(report);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;

        // File has been selected
        if (requestCode == 1) {
            String filePath = data.getStringExtra("kIntentKeySelectedPath");

            if (filePath != null && !filePath.isEmpty()) {

                filePathInput.setText(filePath);
                filePathInput.setSelection(filePath.length());
                // Clearing the previous profile first means a new file rejected for size or empty
                // content cannot leave the old one importable.
                profile = null;

                // Read selected file and show a quick report
                showProfileReport(filePath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_automation_profiles);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        filePathInput = (EditText) findViewById(R.id.myFilePath);
        reportView = (TextView) findViewById(R.id.myReport);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSelectFileClick(View view) {

        // Invoke DroidAutomation File Manager (selection type 1: file)
        Intent intent = new Intent();
        intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
        intent.putExtra("kIntentKeySelectionType", 1);
        intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.import_profile_select_file));
        try {
            // Throws if no activity answers this action; the catch shows a generic error.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            DialogUtils.showMessage(ImportAutomationProfileActivity.this, getString(R.string.error));
        }
    }

    public void onValidateButtonClick(View view) {
        int error;
        // Without a previewed profile that has a name, only the generic field error is shown.
        if (profile != null && profile.getName() != null) {

            // save returns 1 on success; any other value shows the import failure message and
            // keeps the screen open.
            if (profile.save() == 1) {

                // Force profile list update
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST"));

                // Triggers are rescheduled only after the profile has been stored and the list
                // update sent.
                profile.rescheduleTriggers();

                DialogUtils.showMessage(ImportAutomationProfileActivity.this, getString(R.string.import_profile_import_ok));
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                return;
            }
            error = R.string.import_profile_import_nok;
        } else {
            error = R.string.err_some_fields_are_incorrect;
        }
        DialogUtils.showMessage(ImportAutomationProfileActivity.this, getString(error));
    }
}

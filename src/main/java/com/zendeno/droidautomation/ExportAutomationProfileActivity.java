/*
 * Lets the user export one stored automation profile into a chosen folder. onCreate loads the
 * profile whose path arrives in the launching intent and shows the file name it generates.
 * onSelectFolderClick opens the app's file manager in folder mode, and its result fills the folder
 * field through onActivityResult. onValidateButtonClick then joins that folder with the shown file
 * name and writes the profile there. Cancel, back and a successful export all leave with the same
 * slide-right transition.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ExportAutomationProfileActivity extends AppCompatActivity {
    /**
     * Path passed in by the caller; the profile is reloaded from this path in onCreate.
     */
    private String profileFileName;
    /**
     * Name returned by generateFileName and shown in filenameView; export reads the view's text,
     * not this field.
     */
    private String profileName;
    private EditText folderPathInput;
    private TextView filenameView;
    private AutomationProfile profile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other non-OK result leaves the folder field unchanged, and
        // data is only read after this check.
        if (resultCode != Activity.RESULT_OK) return;

        // Folder has been selected
        if (requestCode == 1) {
            // Request code 1 is the folder picker started in onSelectFolderClick; a missing or
            // empty path is ignored.
            String filePath = data.getStringExtra("kIntentKeySelectedPath");

            if (filePath != null && !filePath.isEmpty()) {

                folderPathInput.setText(filePath);
                // Puts the cursor at the end of the inserted path.
                folderPathInput.setSelection(filePath.length());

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
        setContentView(R.layout.export_automation_profiles);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        folderPathInput = (EditText) findViewById(R.id.myFolderPath);
        filenameView = (TextView) findViewById(R.id.myFilename);

        profileFileName = getIntent().getStringExtra("DroidAutomationProfileFileName");
        profile = new AutomationProfile();
        profile.setFilePath(profileFileName);

        // reload returns 1 on success; any other value shows a load error and finishes the
        // activity.
        if (profile.reload() != 1) {
            DialogUtils.showMessage(ExportAutomationProfileActivity.this, getString(R.string.load_error));
            finish();
        }

        profileName = profile.generateFileName();

        // A null name leaves the filename view as the layout set it.
        if (profileName != null) {
            filenameView.setText(profileName);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Registering the toolbar as the action bar sends taps on its navigation icon to
        // onOptionsItemSelected as android.R.id.home.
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

    public void onSelectFolderClick(View view) {

        // Invoke DroidAutomation File Manager (selection type 2: folder)
        Intent intent = new Intent();
        intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
        intent.putExtra("kIntentKeySelectionType", 2);
        intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.export_profile_select_folder));
        try {
            // If no activity answers this action, the start throws and a generic error message is
            // shown instead.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            DialogUtils.showMessage(ExportAutomationProfileActivity.this, getString(R.string.error));
        }
    }

    public void onValidateButtonClick(View view) {
        // Stays the generic field error unless the folder exists and the export then fails.
        int error = R.string.err_some_fields_are_incorrect;

        String folderPath = folderPathInput.getText().toString();

        if (FileUtils.fileExists(folderPath)) {

            // For example, folder /sdcard/Backup and a shown file name of p.json give
            // /sdcard/Backup/p.json.
            String profileFilePath = folderPath + "/" + filenameView.getText();

            try {
                // exportProfile returns 1 on success; any other result is turned into an exception
                // so it shares the failure message with thrown errors.
                if (profile.exportProfile(profileFilePath) != 1) {
                    throw new Exception();
                }

                DialogUtils.showMessage(ExportAutomationProfileActivity.this, getString(R.string.export_profile_export_ok));
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                return;

            } catch (Exception e) {
                error = R.string.export_profile_export_nok;
            }
        }

        DialogUtils.showMessage(ExportAutomationProfileActivity.this, getString(error));
    }
}

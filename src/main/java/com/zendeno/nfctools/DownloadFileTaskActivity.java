/*
 * Edits a download task made of a URL and a target folder, and returns it as the standard task
 * result. onCreate binds the two fields and, when the activity was started for an update, refills
 * them from itemFields. The folder picker answers on request code 1 and the variable chooser on
 * code 2, and onActivityResult writes each answer into its field. onValidateButtonClick runs
 * validateInputs and only then builds the result, echoing the hash and update flag the activity
 * was started with. onResume shows the permission warning each time the screen returns.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the download task: a URL and the folder that receives the file. The task string is
 * "url|folder"; field1 keeps the URL and field2 the folder.
 */
public class DownloadFileTaskActivity extends BasePermissionActivity {

    // Task
    private static final int taskType = TaskType.TASK_DOWNLOAD_FILE.id;

    // Layout
    private EditText urlField;
    /**
     * Filled by hand or by the folder picker, and checked with FileUtils.isValidPath before
     * saving.
     */
    private EditText folderField;

    // Task item to edit
    private boolean updating = false;
    /**
     * Null for a new item, in which case the result's itemHash extra is null as well.
     */
    private String itemHash = null;

    /**
     * A refill needs both itemUpdate true and a non-null hash, and a missing itemFields map leaves
     * the fields empty. This must run after the views are bound, as onCreate does.
     */
    private void restoreItem() {
        final Intent intent = getIntent();
        updating = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        if (updating && itemHash != null) {
            @SuppressWarnings("unchecked") final HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(urlField, fields.get("field1"));
                TextFieldUtils.setValue(folderField, fields.get("field2"));
            }
        }
    }

    /**
     * Stores the raw texts under field1 and field2, the same keys restoreItem reads, so an edit
     * reopens with exactly what was typed.
     */
    private HashMap<String, String> buildFieldMap() {
        final HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", urlField.getText().toString());
        fields.put("field2", folderField.getText().toString());
        return fields;
    }

    /**
     * Stops at the first problem and shows one message. The empty checks come first, so an empty
     * folder is reported as empty rather than incorrect.
     */
    private boolean validateInputs() {
        final String url = urlField.getText().toString();
        final String folder = folderField.getText().toString();

        // Only emptiness is tested, so a URL made only of spaces passes this check.
        if (url.isEmpty() || folder.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }

        // The runner needs exactly two parts split on "|", and an absolute folder.
        if (url.contains("|") || folder.contains("|") || !FileUtils.isValidPath(folder)) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled answer or a null data intent leaves both fields as they are.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // Request code 1 is the folder picker, 2 the variables picker (URL field only).
        if (requestCode == 1) {
            final String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
            // A missing or empty path leaves the folder field unchanged.
            if (selectedPath != null && !selectedPath.isEmpty()) {
                folderField.setText(selectedPath);
                // The cursor is moved to the end of the new path.
                folderField.setSelection(selectedPath.length());
            }
        } else if (requestCode == 2 && "field1".equals(data.getStringExtra("kTargetField"))) {
            final String value = data.getStringExtra("kResultValue");
            final int selection = data.getIntExtra("kSelectionField", -1);
            if (value != null && !value.isEmpty()) {
                if (selection != -1) {
                    urlField.setText(new StringBuffer(urlField.getText().toString()).insert(selection, value).toString());
                    urlField.setSelection(selection + value.length());
                } else {
                    // -1 means no cursor was known, so the token is appended and the cursor is
                    // placed at the end.
                    urlField.setText(urlField.getText().toString() + value);
                    urlField.setSelection(urlField.length());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(final View view) {
        // An explicit cancel with no data means ChooseTaskActivity, which forwards only OK
        // answers, keeps its list open.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_download_file);
        // The orientation comes from the app-wide setting.
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        urlField = (EditText) findViewById(R.id.myURIRecord);
        folderField = (EditText) findViewById(R.id.myFolderPath);

        // This runs only after the findViewById calls, because it writes into the two fields.
        restoreItem();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the warning reflects the permissions as they stand when
        // the user comes back to the screen.
        showPermissionWarning(taskType);
    }

    /**
     * Open a folder selection dialog and update the folder field
     */
    public void onSelectFolderClick(final View view) {
        // Same order as the file tasks: built-in file manager, else the one of NFC Tasks.
        if (AppConfig.getInstance().isDroidAutomation()) {
            // This implicit intent goes to the built-in file manager, and a failure to start it
            // shows the generic error.
            final Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 2);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_copy_folder_select));
            try {
                // Request code 1 is the code onActivityResult treats as the folder answer.
                startActivityForResult(intent, 1);
            } catch (final Exception e) {
                DialogUtils.showMessage(this, getString(R.string.error));
            }
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            // Otherwise the request goes to the installed tasks package, and a failure to start it
            // is reported as a need to update that package.
            final Intent intent = new Intent();
            intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 2);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_file_copy_folder_select));
            try {
                startActivityForResult(intent, 1);
            } catch (final Exception e) {
                DialogUtils.showMessage(this, getString(R.string.need_update_nfctasks));
            }
        } else {
            // With neither file manager available, only a message is shown and no picker starts.
            DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
        }
    }

    /**
     * Request code 2 and the key field1 send the chooser's answer back to urlField.
     */
    public void onSelectVarsButtonClick1(final View view) {
        final Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        // getSelectionStart gives -1 when the field has no cursor, which onActivityResult treats
        // as "append".
        intent.putExtra("kSelectionField", urlField.getSelectionStart());
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(final View view) {
        if (!validateInputs()) {
            return;
        }

        final String url = urlField.getText().toString();
        final String folder = folderField.getText().toString();

        final Intent intent = new Intent();
        intent.putExtra("requestMode", 2);
        intent.putExtra("requestType", taskType);
        intent.putExtra("itemTask", url + "|" + folder);
        intent.putExtra("itemDescription", url + "\n" + folder);
        // The hash and flag are the ones restoreItem read, so an edited item keeps its identity.
        intent.putExtra("itemHash", itemHash);
        intent.putExtra("itemUpdate", updating);
        intent.putExtra("itemFields", buildFieldMap());

        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

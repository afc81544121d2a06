/*
 * Builds or edits a file-move task from a source file path, a destination folder path and a mode
 * chosen in a spinner. Either path can be filled from an external file manager that is started for
 * a result. onCreate finds the views and then calls restoreFromIntent, which prefills them when
 * the launching intent marks an update. onValidateButtonClick runs validateInput and, if it
 * passes, returns the pipe-joined task string, a readable description, the unchanged hash and
 * update flag, and the raw field map. isUpdate and itemHash are read once at creation and are only
 * echoed back in the result.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskFileMoveActivity extends BasePermissionActivity
{

    // Request Type associated with this Activity
    private static final int requestType = TaskType.TASK_FILE_MOVE.id;

    // Fields
    private EditText filePathInput;
    /**
     * Destination folder path, stored as "field2" and as the second pipe-separated segment of the
     * task string.
     */
    private EditText folderPathInput;
    /**
     * Only the selected position is stored, as a decimal string; buildItemDescription turns it
     * back into a label.
     */
    private Spinner modeSpinner;

    // Fields (update mode)
    private boolean isUpdate = false;
    /**
     * Copied from the launching intent and returned unchanged in the result; it stays null when
     * the screen is opened for a new task.
     */
    private String itemHash = null;

    /**
     * Prefills the form only when itemUpdate is true and itemHash is non-null; if the itemFields
     * map is missing, the fields stay empty. It writes into the view fields, so onCreate calls it
     * after they are found.
     */
    private void restoreFromIntent()
    {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        if (isUpdate && itemHash != null) {
            // The map is expected to be the one collectFields put into an earlier result; the cast
            // is unchecked because the extra comes back as a plain Serializable.
            @SuppressWarnings("unchecked")
            HashMap<String, String> existingFields =
                (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (existingFields != null) {
                TextFieldUtils.setValue(filePathInput,
                    existingFields.get("field1"));
                TextFieldUtils.setValue(folderPathInput,
                    existingFields.get("field2"));
                TextFieldUtils.setValue(modeSpinner,
                    existingFields.get("field3"));
            }
        }
    }

    /**
     * The keys match the ones restoreFromIntent reads, so a caller can hand this map back as
     * itemFields to reopen the form with the same values.
     */
    private HashMap<String, String> collectFields()
    {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("field1", filePathInput.getText().toString());
        fields.put("field2", folderPathInput.getText().toString());
        fields.put("field3", String.valueOf(
            this.modeSpinner.getSelectedItemPosition()));
        return fields;
    }

    /**
     * The checks run in a fixed order and the first failure wins: either path empty, then a
     * missing source file, then a missing destination folder. Both paths are tested with the same
     * FileUtils.fileExists call. The error dialog is shown here, so callers only need the boolean.
     */
    private boolean validateInput()
    {
        String strFilePath = this.filePathInput.getText().toString();
        String strFolderPath = this.folderPathInput.getText().toString();
        int errorStringId;

        // Test fields content
        if (strFilePath.isEmpty() || strFolderPath.isEmpty()) {
            errorStringId = R.string.err_some_fields_are_empty;
        }
        // Validate file path
        else if (!FileUtils.fileExists(strFilePath)) {
            errorStringId = R.string.task_file_move_err_incorrect_file_path;
        }
        // Validate folder destination path
        else if (!FileUtils.fileExists(strFolderPath)) {
            errorStringId = R.string.task_file_move_err_incorrect_folder_path;
        }
        else {
            // Data are ok
            return true;
        }

        // Show error
        DialogUtils.showDialog(this, getString(errorStringId));
        return false;
    }

    /**
     * Joins both paths and the spinner position with "|"; for example, "/sdcard/a.txt",
     * "/sdcard/Backup" and the first mode give "/sdcard/a.txt|/sdcard/Backup|0".
     */
    private String buildItemTask()
    {
        String field1 = this.filePathInput.getText().toString();
        String field2 = this.folderPathInput.getText().toString();
        String field3 = String.valueOf(
            this.modeSpinner.getSelectedItemPosition());
        return field1 + "|" + field2 + "|" + field3;
    }

    /**
     * Builds three lines, each a title string, a space and a value. The mode label is taken at the
     * spinner position in task_file_move_mode_arrays, so that array must list the modes in the
     * same order as the spinner.
     */
    private String buildItemDescription()
    {
        String field1 = this.filePathInput.getText().toString();
        String field2 = this.folderPathInput.getText().toString();
        String field3_value = getResources().getStringArray(
            R.array.task_file_move_mode_arrays)[
            this.modeSpinner.getSelectedItemPosition()];
        String desc = "";
        desc += getString(R.string.task_file_move_title_source) +
            " " + field1 + "\n";
        desc += getString(
            R.string.task_file_move_title_destination) +
            " " + field2 + "\n";
        desc += getString(R.string.task_file_move_mode) +
            " " + field3_value;
        return desc;
    }

    /**
     * Request code 1 comes from onSelectFileClick and fills the file path; request code 2 comes
     * from onSelectFolderClick and fills the folder path. A cancelled picker, another request
     * code, or a null or empty path leaves both fields unchanged. After the path is set, the
     * cursor is placed after its last character.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);

    	if (resultCode == RESULT_OK &&
    		requestCode == 1) {
    		String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
    		if (selectedPath != null) {
    			if (!selectedPath.isEmpty()) {
    				this.filePathInput.setText(selectedPath);
    				this.filePathInput.setSelection(selectedPath.length());
    			}
    		}
    	}
    	else if (resultCode == RESULT_OK &&
        	requestCode == 2) {
        	String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
        	if (selectedPath != null) {
        		if (!selectedPath.isEmpty()) {
        			this.folderPathInput.setText(selectedPath);
        			this.folderPathInput.setSelection(selectedPath.length());
        		}
        	}
        }
    }

    /**
     * Adds the right-slide exit animation; the toolbar home button also routes here, so both ways
     * out animate the same.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in,
            R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view)
    {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in,
            R.anim.slide_right_out);
    }

    /**
     * Views must be found before restoreFromIntent runs, because it writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Init the UI
        setContentView(R.layout.task_file_move);

        // Set orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set ToolBar presence
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Load views
        this.filePathInput = (EditText) findViewById(R.id.myFilePath);
        this.folderPathInput = (EditText) findViewById(R.id.myFolderPath);
        this.modeSpinner = (Spinner) findViewById(R.id.modeSpinner);

        // Hide file operations warning if needed
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Hidden only when AppConfig reports isDroidAutomation, the same flag that chooses the
            // file manager action in the select handlers.
            TextView tvWarning = (TextView)
                findViewById(R.id.file_operations_warning);
            tvWarning.setVisibility(View.GONE);
        }

        // Restore field values if in update mode
        restoreFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
            	onBackPressed();
            	return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the permission warning for this task type on every resume, including the return from a
     * file manager.
     */
    @Override
    public void onResume() {
        super.onResume();

        showPermissionWarning(requestType);
    }

    /**
     * With isDroidAutomation set, the droidautomation file manager action is started. Otherwise
     * the nfctasks action is used, but only if that package is installed. Selection type 1 and
     * request code 1 mark a file choice for onActivityResult. A successful start returns early, so
     * the final dialog appears only on failure: a generic error, an update prompt when the
     * installed package cannot start the action, or an install prompt when the package is absent.
     */
    public void onSelectFileClick(View view)
    {
        int errorStringId;

        if (AppConfig.getInstance().isDroidAutomation()) {
        	Intent intent = new Intent();
    		intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
    		intent.putExtra("kIntentKeySelectionType", 1);
    		intent.putExtra("kIntentKeyFileManagerTitle", getString(
    		    R.string.task_file_copy_file_select));
    		try {
    			startActivityForResult(intent, 1);
    			return;
    		} catch (Exception e) {
    			errorStringId = R.string.error;
    		}
        }
        else {
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            	Intent intent = new Intent();
        		intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
        		intent.putExtra("kIntentKeySelectionType", 1);
        		intent.putExtra("kIntentKeyFileManagerTitle", getString(
        		    R.string.task_file_copy_file_select));
        		try {
        			startActivityForResult(intent, 1);
        			return;
        		} catch (Exception e) {
        			errorStringId = R.string.need_update_nfctasks;
        		}
            }
            else {
                errorStringId = R.string.need_nfctasks;
            }
        }

        // Show error dialog
        DialogUtils.showDialog(this, getString(errorStringId));
    }

    /**
     * Follows the same flow as onSelectFileClick, with selection type 2, the folder title and
     * request code 2, so the chosen path lands in the folder field.
     */
    public void onSelectFolderClick(View view)
    {
        int errorStringId;

        if (AppConfig.getInstance().isDroidAutomation()) {
        	Intent intent = new Intent();
    		intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
    		intent.putExtra("kIntentKeySelectionType", 2);
    		intent.putExtra("kIntentKeyFileManagerTitle", getString(
    		    R.string.task_file_move_folder_select));
    		try {
    			startActivityForResult(intent, 2);
    			return;
    		} catch (Exception e) {
    			errorStringId = R.string.error;
    		}
        }
        else {
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            	Intent intent = new Intent();
        		intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
        		intent.putExtra("kIntentKeySelectionType", 2);
        		intent.putExtra("kIntentKeyFileManagerTitle", getString(
        		    R.string.task_file_move_folder_select));
        		try {
        			startActivityForResult(intent, 2);
        			return;
        		} catch (Exception e) {
        			errorStringId = R.string.need_update_nfctasks;
        		}
            }
            else {
                errorStringId = R.string.need_nfctasks;
            }
        }

        // Show error dialog
        DialogUtils.showDialog(this, getString(errorStringId));
    }

    /**
     * If validateInput fails, the form stays open with the error it already showed. On success the
     * result carries requestType, a fixed requestMode of 2, the task and description, the echoed
     * itemHash and isUpdate, and the field map.
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view)
    {
        // Validate fields
        if (validateInput()) {
            // Create intent with result and field datas
            Intent intent = new Intent();
            intent.putExtra("requestMode", 2);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTask", buildItemTask());
            intent.putExtra("itemDescription", buildItemDescription());
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", isUpdate);
            intent.putExtra("itemFields", collectFields());
            setResult(RESULT_OK, intent);

            // Close it
            finish();
            overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
        }
    }
}

/*
 * Builds or edits a folder-copy task from a source folder path, a destination folder path and a
 * mode chosen in a spinner. Both paths can be filled from an external file manager opened in
 * folder mode. The request code routes each result: 1 fills the source field and 2 fills the
 * destination field. onCreate finds the views and then calls restoreFromIntent, which prefills
 * them in update mode. onValidateButtonClick checks that both paths exist before returning the
 * pipe-joined task, a description, the echoed hash and update flag, and the field map.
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

public class TaskFolderCopyActivity extends BasePermissionActivity
{

    // Request Type associated with this Activity
    private static final int requestType = TaskType.TASK_FOLDER_COPY.id;

    // Fields
    private EditText sourcePathInput;
    /**
     * Destination folder path, stored as "field2" and as the second pipe-separated segment of the
     * task string.
     */
    private EditText destinationPathInput;
    /**
     * Only the selected position is stored, as a decimal string; buildItemDescription maps it back
     * to a label.
     */
    private Spinner modeSpinner;

    // Fields (update mode)
    private boolean isUpdate = false;
    /**
     * Copied from the launching intent and returned unchanged; it stays null for a new task.
     */
    private String itemHash = null;

    /**
     * Prefills the form only when itemUpdate is true and itemHash is non-null; if the itemFields
     * map is missing, the fields stay empty. It writes into the view fields, so onCreate calls it
     * last.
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
                TextFieldUtils.setValue(sourcePathInput,
                    existingFields.get("field1"));
                TextFieldUtils.setValue(destinationPathInput,
                    existingFields.get("field2"));
                TextFieldUtils.setValue(modeSpinner,
                    existingFields.get("field3"));
            }
        }
    }

    /**
     * The keys match the ones restoreFromIntent reads, so returning this map as itemFields reopens
     * the form with the same values.
     */
    private HashMap<String, String> collectFields()
    {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("field1", this.sourcePathInput.getText().toString());
        fields.put("field2", this.destinationPathInput.getText().toString());
        fields.put("field3", String.valueOf(
            this.modeSpinner.getSelectedItemPosition()));
        return fields;
    }

    /**
     * The checks run in order and the first failure wins: either path empty, then a missing source
     * folder, then a missing destination folder. Each failure has its own message. The dialog is
     * shown here, so callers act only on the boolean.
     */
    private boolean validateInput()
    {
        String strSourcePath = this.sourcePathInput.getText().toString();
        String strDestinationPath =
            this.destinationPathInput.getText().toString();
        int errorStringId;

        // Test fields content
        if (strSourcePath.isEmpty() || strDestinationPath.isEmpty()) {
            errorStringId = R.string.err_some_fields_are_empty;
        }
        // Validate folder source path
        else if (!FileUtils.fileExists(strSourcePath)) {
            errorStringId = R.string.task_folder_copy_err_incorrect_folder_source_path;
        }
        // Validate folder destination path
        else if (!FileUtils.fileExists(strDestinationPath)) {
            errorStringId = R.string.task_folder_copy_err_incorrect_folder_destination_path;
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
     * Joins source, destination and the spinner position with "|"; for example, "/sdcard/Photos",
     * "/sdcard/Backup" and the second mode give "/sdcard/Photos|/sdcard/Backup|1".
     */
    private String buildItemTask()
    {
        String field1 = this.sourcePathInput.getText().toString();
        String field2 = this.destinationPathInput.getText().toString();
        String field3 = String.valueOf(
            this.modeSpinner.getSelectedItemPosition());
        return field1 + "|" + field2 + "|" + field3;
    }

    /**
     * Builds three lines, each a title string, a space and a value. The mode label is taken at the
     * spinner position in task_folder_copy_mode_arrays, so that array must follow the spinner's
     * order.
     */
    private String buildItemDescription()
    {
        String field1 = this.sourcePathInput.getText().toString();
        String field2 = this.destinationPathInput.getText().toString();
        String field3_value = getResources().getStringArray(
            R.array.task_folder_copy_mode_arrays)[
            this.modeSpinner.getSelectedItemPosition()];
        String desc = "";
        desc += getString(R.string.task_folder_copy_title_source) +
            " " + field1 + "\n";
        desc += getString(
            R.string.task_folder_copy_title_destination) +
            " " + field2 + "\n";
        desc += getString(R.string.task_folder_copy_mode) +
            " " + field3_value;
        return desc;
    }

    /**
     * Request code 1 comes from onSelectFolderSourceClick and fills the source field; request code
     * 2 comes from onSelectFolderDestinationClick and fills the destination field. A cancelled
     * picker, another request code, or a null or empty path changes nothing. After the path is
     * set, the cursor is placed after its last character.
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
    				this.sourcePathInput.setText(selectedPath);
    				this.sourcePathInput.setSelection(selectedPath.length());
    			}
    		}
    	}
    	else if (resultCode == RESULT_OK &&
        	requestCode == 2) {
        	String selectedPath = data.getStringExtra("kIntentKeySelectedPath");
        	if (selectedPath != null) {
        		if (!selectedPath.isEmpty()) {
        			this.destinationPathInput.setText(selectedPath);
        			this.destinationPathInput.setSelection(selectedPath.length());
        		}
        	}
        }
    }

    /**
     * Adds the right-slide exit animation; the toolbar home button routes here as well.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in,
            R.anim.slide_right_out);
    }

    /**
     * Returns RESULT_CANCELED with no data, so the caller receives no task.
     */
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
        setContentView(R.layout.task_folder_copy);

        // Set orientation
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Set ToolBar presence
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Load views
        this.sourcePathInput =
            (EditText) findViewById(R.id.myFolderSourcePath);
        this.destinationPathInput =
            (EditText) findViewById(R.id.myFolderDestinationPath);
        this.modeSpinner = (Spinner) findViewById(R.id.modeSpinner);

        // Hide file operations warning if needed
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Hidden only when AppConfig reports isDroidAutomation, the flag that also chooses the
            // file manager action in both select handlers.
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

    @Override
    public void onResume() {
        super.onResume();

        // Shows the permission warning on every resume, including the return from a file manager.
        showPermissionWarning(requestType);
    }

    /**
     * With isDroidAutomation set, the droidautomation action is started; otherwise the nfctasks
     * action is used, but only if that package is installed. Selection type 2 asks for a folder,
     * and request code 2 sends the result to the destination field. A successful start returns
     * early, so the dialog shows only on failure: a generic error, an update prompt, or an install
     * prompt.
     */
    public void onSelectFolderDestinationClick(View view)
    {
        int errorStringId;

        if (AppConfig.getInstance().isDroidAutomation()) {
        	Intent intent = new Intent();
    		intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
    		intent.putExtra("kIntentKeySelectionType", 2);
    		intent.putExtra("kIntentKeyFileManagerTitle", getString(
    		    R.string.task_folder_copy_folder_select));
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
        		    R.string.task_folder_copy_folder_select));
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
     * Uses the same flow and folder selection type as onSelectFolderDestinationClick, since the
     * source is also a folder. Only request code 1 differs, and it routes the chosen path into the
     * source field.
     */
    public void onSelectFolderSourceClick(View view)
    {
        int errorStringId;

        if (AppConfig.getInstance().isDroidAutomation()) {
        	Intent intent = new Intent();
    		intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
    		intent.putExtra("kIntentKeySelectionType", 2);
    		intent.putExtra("kIntentKeyFileManagerTitle", getString(
    		    R.string.task_folder_copy_folder_select));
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
        		intent.putExtra("kIntentKeySelectionType", 2);
        		intent.putExtra("kIntentKeyFileManagerTitle", getString(
        		    R.string.task_folder_copy_folder_select));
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
     * If validateInput fails, the form stays open with its error showing. On success the result
     * carries requestType, a fixed requestMode of 2, the task and description, the echoed itemHash
     * and isUpdate, and the field map, and the screen then finishes.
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

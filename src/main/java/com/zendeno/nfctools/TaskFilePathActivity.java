/*
 * Shared base for path-based task editors; the subclass chooses the layout, the file manager's
 * selection type and its title. onSelectFileClick starts an external file manager for a result
 * under PICKER_REQUEST. onPickerResult takes the chosen path from the answer and replaces the text
 * field with it.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.view.View;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;

/**
 * Base of the task editors made of one file or folder path, picked with the file manager. The
 * task value is the path as typed.
 */
public abstract class TaskFilePathActivity extends TaskTextFieldActivity {

    // File manager selection type (2: folder, 3: image) and title
    private final int selectionType;
    private final int selectionTitle;

    /**
     * selectionTitle is a string resource id, resolved only when the file manager is opened.
     */
    protected TaskFilePathActivity(int taskType, int layoutId, int selectionType, int selectionTitle) {
        super(taskType, layoutId);
        this.selectionType = selectionType;
        this.selectionTitle = selectionTitle;
    }

    /**
     * Answer of the file manager; a missing or empty path keeps the current text.
     */
    @Override
    protected void onPickerResult(Intent data) {
        String filePath = data.getStringExtra("kIntentKeySelectedPath");
        if (filePath != null && !filePath.isEmpty()) {
            setValueText(filePath);
        }
    }

    /**
     * Opens the file manager: the built-in one, else the tasks package's.
     */
    public void onSelectFileClick(View view) {
        int errorValue;
        Intent intent = new Intent();

        if (AppConfig.getInstance().isDroidAutomation()) {
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            // A failed start in this branch shows only the generic error.
            errorValue = R.string.error;
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
            // The package is present, so a failed start asks for an update
            errorValue = R.string.need_update_nfctasks;
        } else {
            DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            return;
        }

        // Both extras are added after the branch, so either file manager gets the same selection
        // type and title.
        intent.putExtra("kIntentKeySelectionType", selectionType);
        intent.putExtra("kIntentKeyFileManagerTitle", getString(selectionTitle));
        try {
            startActivityForResult(intent, PICKER_REQUEST);
        } catch (Exception e) {
            // Catches a start failure, such as no activity for the action, and shows the message
            // chosen by the branch above.
            DialogUtils.showMessage(this, getString(errorValue));
        }
    }
}

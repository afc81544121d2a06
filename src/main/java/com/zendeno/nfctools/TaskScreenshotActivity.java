/*
 * Reuses the file-path editor with the screenshot layout and select title, turning a chosen folder
 * into a file path and rejecting values that name a folder.
 */
package com.zendeno.nfctools;

import android.content.Intent;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "screenshot" task. The value is the path of the PNG file to write, in which the runner
 * expands the variables (e.g. "/sdcard/Pictures/shot_{VAR_COUNT}.png"); its folder must exist.
 */
public class TaskScreenshotActivity extends TaskFilePathActivity {

    public TaskScreenshotActivity() {
        super(TaskType.TASK_SCREENSHOT.id, R.layout.task_screenshot, 2, R.string.task_screenshot_select);
    }

    /**
     * The file manager answers a folder; a default file name is added to it.
     */
    @Override
    protected void onPickerResult(Intent data) {
        String folderPath = data.getStringExtra("kIntentKeySelectedPath");
        if (folderPath != null && !folderPath.isEmpty()) {
            // E.g. "/sdcard/Pictures" and "/sdcard/Pictures/" both give
            // "/sdcard/Pictures/screenshot.png"; a missing or empty path changes nothing.
            setValueText(folderPath + (folderPath.endsWith("/") ? "" : "/") + "screenshot.png");
        }
    }

    /**
     * A path ending with "/" names a folder, not a file.
     */
    @Override
    protected int checkValue(String value) {
        if (value.isEmpty()) {
            return R.string.err_some_fields_are_empty;
        }
        // Returns 0 when the value is accepted, otherwise the string id of the error message.
        return value.endsWith("/") ? R.string.err_some_fields_are_incorrect : 0;
    }
}

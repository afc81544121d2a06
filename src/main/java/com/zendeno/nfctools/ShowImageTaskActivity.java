/*
 * Configures the shared file-path editor for the show-image task by passing its task type, layout,
 * a fixed 3 and the prompt string to TaskFilePathActivity.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "show image" task. The value is the path of the image file, used as typed.
 */
public class ShowImageTaskActivity extends TaskFilePathActivity {

    public ShowImageTaskActivity() {
        super(TaskType.TASK_SCREEN_SHOW_IMAGE.id, R.layout.task_image_path, 3,
                R.string.task_show_image_select);
    }
}

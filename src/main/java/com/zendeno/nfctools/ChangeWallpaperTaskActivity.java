/*
 * Configures TaskFilePathActivity for the wallpaper task with the image-path layout and the
 * file-selection prompt; everything else comes from that base class.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "change wallpaper" task. The value is the path of the image file, used as typed.
 */
public class ChangeWallpaperTaskActivity extends TaskFilePathActivity {

    public ChangeWallpaperTaskActivity() {
        super(TaskType.TASK_SCREEN_CHANGE_WALLPAPER.id, R.layout.task_image_path, 3,
                R.string.task_change_wallpaper_select);
    }
}

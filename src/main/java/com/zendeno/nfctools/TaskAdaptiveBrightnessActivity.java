/*
 * Screen-brightness task editor in automatic mode. TaskLevelActivity does the editing, and this
 * subclass supplies only the task type, the label text and the top level.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the adaptive brightness task (automatic mode): a level from 0 to the maximum
 * brightness.
 */
public class TaskAdaptiveBrightnessActivity extends TaskLevelActivity {

    public TaskAdaptiveBrightnessActivity() {
        super(TaskType.TASK_SCREEN_ADAPTIVE_BRIGHTNESS.id, R.string.exe_task_adaptive_brightness_level);
    }

    @Override
    protected int getMaxLevel() {
        return ScreenSettings.getMaxBrightness();
    }
}

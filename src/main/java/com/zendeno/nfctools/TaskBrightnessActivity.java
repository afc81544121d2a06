package com.zendeno.nfctools;

import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the screen brightness task (manual mode): a level from 0 to the maximum brightness.
 */
public class TaskBrightnessActivity extends TaskLevelActivity {

    public TaskBrightnessActivity() {
        super(TaskType.TASK_SCREEN_BRIGHTNESS.id, R.string.exe_task_brightness_level);
    }

    @Override
    protected int getMaxLevel() {
        return ScreenSettings.getMaxBrightness();
    }
}

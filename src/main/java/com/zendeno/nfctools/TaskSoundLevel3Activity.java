/*
 * Volume editor that gives TaskLevelActivity its task type, its description string and the top
 * level of stream 4.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the alarm volume task: a level from 0 to the maximum of stream 4.
 */
public class TaskSoundLevel3Activity extends TaskLevelActivity {

    public TaskSoundLevel3Activity() {
        super(TaskType.TASK_SOUND_LEVEL_3.id, R.string.exe_task_sound_level_3);
    }

    /**
     * Apart from the task type and string, this stream number is the only thing that differs
     * between the volume editors.
     */
    @Override
    protected int getMaxLevel() {
        // The runner checks the value against the same stream
        return AudioUtils.getMaxVolume(4);
    }
}

/*
 * Volume editor that gives TaskLevelActivity its task type, its description string and the top
 * level of stream 8.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Editor of the DTMF volume task: a level from 0 to the maximum of stream 8.
 */
public class TaskSoundLevel6Activity extends TaskLevelActivity {

    public TaskSoundLevel6Activity() {
        super(TaskType.TASK_SOUND_LEVEL_6.id, R.string.exe_task_sound_level_6);
    }

    /**
     * Apart from the task type and string, this stream number is the only thing that differs
     * between the volume editors.
     */
    @Override
    protected int getMaxLevel() {
        // The runner checks the value against the same stream
        return AudioUtils.getMaxVolume(8);
    }
}

/*
 * Configures the tone editor for the second ringtone task: the picker lists notification sounds
 * and is titled with the task_ringtone_2_description string.
 */
package com.zendeno.nfctools;

import android.media.RingtoneManager;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edit screen for the second ringtone task: the notification tone, kept by its title.
 */
public class TaskRingtone2Activity extends TaskRingtoneActivity {

    public TaskRingtone2Activity() {
        super(TaskType.TASK_SOUND_RINGTONE2.id, RingtoneManager.TYPE_NOTIFICATION,
                R.string.task_ringtone_2_description);
    }
}

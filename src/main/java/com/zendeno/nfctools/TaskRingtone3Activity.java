/*
 * Configures the tone editor for the third ringtone task: the picker lists alarm sounds under the
 * task_ringtone_3_description title.
 */
package com.zendeno.nfctools;

import android.media.RingtoneManager;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edit screen for the third ringtone task: the alarm tone, kept by its title.
 */
public class TaskRingtone3Activity extends TaskRingtoneActivity {

    public TaskRingtone3Activity() {
        super(TaskType.TASK_SOUND_RINGTONE3.id, RingtoneManager.TYPE_ALARM,
                R.string.task_ringtone_3_description);
    }
}

/*
 * Ties the shared level-condition editor to its sound-level condition type and asks AudioUtils for
 * stream 0's maximum volume each time the editor needs its top level.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "voice call volume" (stream 0). Task value: "mode|level|selection".
 */
public class SoundLevel7ConditionActivity extends LevelConditionActivity
{
	public SoundLevel7ConditionActivity()
	{
		super(TaskType.TASK_COND_IS_SOUND_LEVEL_7.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return AudioUtils.getMaxVolume(0);
	}
}

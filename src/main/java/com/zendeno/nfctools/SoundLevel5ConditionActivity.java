/*
 * Ties the shared level-condition editor to its sound-level condition type and asks AudioUtils for
 * stream 5's maximum volume each time the editor needs its top level.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "notification volume" (stream 5). Task value: "mode|level|selection".
 */
public class SoundLevel5ConditionActivity extends LevelConditionActivity
{
	public SoundLevel5ConditionActivity()
	{
		super(TaskType.TASK_COND_IS_SOUND_LEVEL_5.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return AudioUtils.getMaxVolume(5);
	}
}

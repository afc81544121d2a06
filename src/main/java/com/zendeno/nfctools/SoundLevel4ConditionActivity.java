/*
 * Ties the shared level-condition editor to its sound-level condition type and asks AudioUtils for
 * stream 1's maximum volume each time the editor needs its top level.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "system volume" (stream 1). Task value: "mode|level|selection".
 */
public class SoundLevel4ConditionActivity extends LevelConditionActivity
{
	public SoundLevel4ConditionActivity()
	{
		super(TaskType.TASK_COND_IS_SOUND_LEVEL_4.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return AudioUtils.getMaxVolume(1);
	}
}

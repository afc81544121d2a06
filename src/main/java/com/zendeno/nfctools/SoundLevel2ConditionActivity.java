/*
 * Ties the shared level-condition editor to its sound-level condition type and asks AudioUtils for
 * stream 3's maximum volume each time the editor needs its top level.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.AudioUtils;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "music volume" (stream 3). Task value: "mode|level|selection".
 */
public class SoundLevel2ConditionActivity extends LevelConditionActivity
{
	public SoundLevel2ConditionActivity()
	{
		super(TaskType.TASK_COND_IS_SOUND_LEVEL_2.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return AudioUtils.getMaxVolume(3);
	}
}

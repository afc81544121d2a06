/*
 * Level condition on a 0..100 scale whose values are shown with a percent sign, e.g. 42 as "42%".
 * Editing and saving live in LevelConditionActivity.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "battery level". Task value: "mode|percent|selection".
 */
public class BatteryLevelConditionActivity extends LevelConditionActivity
{
	public BatteryLevelConditionActivity()
	{
		super(TaskType.TASK_COND_IS_BATTERY_LEVEL.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return 100;
	}

	@Override
	protected String formatLevel(int level)
	{
		return String.valueOf(level) + "%";
	}
}

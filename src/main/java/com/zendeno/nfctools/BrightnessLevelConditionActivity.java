/*
 * Level condition whose scale tops out at ScreenSettings.getMaxBrightness(), so its range follows
 * that helper rather than a fixed constant. Display formatting is left to LevelConditionActivity.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.ScreenSettings;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "screen brightness level". Task value: "mode|level|selection",
 * level on the 0..255 scale of ScreenSettings.getBrightness().
 */
public class BrightnessLevelConditionActivity extends LevelConditionActivity
{
	public BrightnessLevelConditionActivity()
	{
		super(TaskType.TASK_COND_IS_BRIGHTNESS_LEVEL.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return ScreenSettings.getMaxBrightness();
	}
}

/*
 * Level condition on a 0..100 Celsius scale. Each value is displayed with its Fahrenheit
 * equivalent, which is computed only for display, while the stored number stays in Celsius.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "battery temperature". Task value: "mode|celsius|selection".
 */
public class BatteryTempConditionActivity extends LevelConditionActivity
{
	public BatteryTempConditionActivity()
	{
		super(TaskType.TASK_COND_IS_BATTERY_TEMP.id);
	}

	@Override
	protected int getMaxLevel()
	{
		return 100;
	}

	/**
	 * Only Celsius is stored; Fahrenheit is shown beside it.
	 */
	@Override
	protected String formatLevel(int level)
	{
		// The Fahrenheit part is the float result converted to text as it is, so its digits follow
		// String.valueOf(float).
		return String.valueOf(level) + " \u00B0C / "
				+ String.valueOf(Conversions.celsiusToFahrenheit(Conversions.intToFloat(level))) + " \u00B0F";
	}
}

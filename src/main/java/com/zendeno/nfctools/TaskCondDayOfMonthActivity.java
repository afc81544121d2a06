/*
 * Editor for the day-of-month condition; SpinnerConditionActivity handles the screen, the value
 * and the result, given only this task id and layout.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "check day of month". Task value: "day|selection", day 0 (the
 * 1st) to 30 (the 31st), as the runner compares it with DAY_OF_MONTH - 1.
 */
public class TaskCondDayOfMonthActivity extends SpinnerConditionActivity
{
	public TaskCondDayOfMonthActivity()
	{
		super(TaskType.TASK_COND_IS_DAYOFMONTH.id, R.layout.task_cond_dayofmonth);
	}
}

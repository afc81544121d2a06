/*
 * Editor for the month condition, a SpinnerConditionActivity set up only with the month task id
 * and the task_cond_month layout.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "check month". Task value: "month|selection", month 0 (January)
 * to 11 (December) as Calendar.MONTH counts.
 */
public class TaskCondMonthActivity extends SpinnerConditionActivity
{
	public TaskCondMonthActivity()
	{
		super(TaskType.TASK_COND_IS_MONTH.id, R.layout.task_cond_month);
	}
}

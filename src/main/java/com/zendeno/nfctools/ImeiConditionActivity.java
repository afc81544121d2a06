/*
 * Configures the IMEI condition by handing its task id and layout to TextConditionActivity, which
 * does all the editing.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "IMEI". Task value: "imei|selection".
 */
public class ImeiConditionActivity extends TextConditionActivity
{
	public ImeiConditionActivity()
	{
		super(TaskType.TASK_COND_IMEI.id, R.layout.task_cond_imei);
	}
}

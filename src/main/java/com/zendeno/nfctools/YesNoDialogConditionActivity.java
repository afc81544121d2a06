/*
 * Binds the yes/no dialog condition's task type id to its editor layout through the
 * TextConditionActivity constructor, and overrides nothing else.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "yes/no dialog". Task value: "question|selection"; at run time
 * the question is asked and "yes" counts as the condition holding.
 */
public class YesNoDialogConditionActivity extends TextConditionActivity
{
	public YesNoDialogConditionActivity()
	{
		super(TaskType.TASK_COND_YES_NO_DIALOG.id, R.layout.task_cond_yes_no);
	}
}

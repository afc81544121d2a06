/*
 * Binds TextConditionActivity to the clipboard-text condition's task id and layout.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "clipboard text". Task value: "text|selection"; the runner
 * expands the variables of the text before comparing it with the clipboard.
 */
public class ClipboardConditionActivity extends TextConditionActivity
{
	/**
	 * All editing is inherited, and only the id and the layout are chosen here.
	 */
	public ClipboardConditionActivity()
	{
		super(TaskType.TASK_COND_CLIPBOARD.id, R.layout.task_cond_clipboard);
	}
}

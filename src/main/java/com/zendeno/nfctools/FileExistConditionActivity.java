/*
 * Configures the shared path condition editor with the file-exists task type, its layout, a
 * constant 1 and a file selection prompt string.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "file exists". Task value: "path|selection".
 */
public class FileExistConditionActivity extends PathConditionActivity
{
	public FileExistConditionActivity()
	{
		super(TaskType.TASK_COND_IS_FILE_EXIST.id, R.layout.task_cond_file_exist, 1,
				R.string.task_file_delete_file_select);
	}
}

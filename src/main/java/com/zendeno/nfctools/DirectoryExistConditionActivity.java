/*
 * Configures PathConditionActivity for the folder-exists condition with its own layout and picker
 * title, and all the editing is inherited.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "folder exists". Task value: "path|selection".
 */
public class DirectoryExistConditionActivity extends PathConditionActivity
{
	public DirectoryExistConditionActivity()
	{
		super(TaskType.TASK_COND_IS_DIRECTORY_EXIST.id, R.layout.task_cond_dir_exist, 2,
				R.string.task_folder_delete_file_select);
	}
}

/*
 * Edits the "user variable exists" condition on top of TextConditionActivity, keeping an
 * upper-case name without markers in the field. buildValue wraps that name in "{VAR_" and "}" when
 * saving, and onVariableSelected strips the same markers from the picker's answer, so the two must
 * be changed together. onCreate limits typing to letters and digits. The picker button launches an
 * external picker by intent action and sends it the cursor position.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * @brief Task activity: Condition "user variable exists". The field holds the bare name; the task
 * value is "{VAR_NAME}|selection", which the runner finds existing when expanding it changes it.
 */
public class VarExistConditionActivity extends TextConditionActivity
{
	public VarExistConditionActivity()
	{
		super(TaskType.TASK_COND_IS_VAR_EXIST.id, R.layout.task_cond_var_exist);
	}

	@Override
	protected String buildValue()
	{
		// If the parent yields "COUNT", the saved value is "{VAR_COUNT}".
		return "{VAR_" + super.buildValue() + "}";
	}

	/**
	 * The picker answers "{VAR_NAME}"; only the name goes in the field.
	 */
	@Override
	protected void onVariableSelected(String value, int cursorPosition)
	{
		// Both markers are removed wherever they occur, so "{VAR_COUNT}" becomes "COUNT" before it
		// reaches the field.
		setValueText(value.replace("{VAR_", "").replace("}", ""));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Letters and digits only, upper case, as variable names are
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {
			// A single character that is not a letter or digit rejects the whole inserted chunk,
			// so pasting "A-B" inserts nothing rather than "AB".
			for (int i = start; i < end; i++)
			{
				if (!Character.isLetterOrDigit(source.charAt(i)))
					return "";
			}
			return null;
		};
		// The name filter runs before AllCaps, so typing "ab1" is accepted and shown as "AB1".
		this.valueInput.setFilters(new InputFilter[] { filter, new InputFilter.AllCaps() });
	}

	/**
	 * Opens the user variable picker: the automation app's own, else the tasks package's.
	 *
	 * @param v The view object that triggered this method
	 */
	@Override
	public void onSelectVarsButtonClick1(View v)
	{
		int errorMsg;
		Intent intent = new Intent();

		// Each branch sets the message that the catch shows if its action cannot be started.
		// Without either app, the method stops before launching anything.
		if (AppConfig.getInstance().isDroidAutomation())
		{
			intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");
			errorMsg = R.string.error;
		}
		else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks"))
		{
			intent.setAction("com.zendeno.nfctasks.SELECT_USER_VARIABLE");
			errorMsg = R.string.need_update_nfctasks;
		}
		else
		{
			DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
			return;
		}

		try
		{
			// The target field key and the cursor position travel with the request, which uses
			// request code 1.
			intent.putExtra("kTargetField", "field1");
			intent.putExtra("kSelectionField", this.valueInput.getSelectionStart());
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		catch (Exception e)
		{
			DialogUtils.showMessage(this, getString(errorMsg));
		}
	}
}

package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * @brief Task activity: Send DPAD action (DPAD_LEFT/RIGHT..)
 */
public class TaskDPadActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_DPAD.id;

	/**
	 * Its position indexes both keycodes_dpad_names and keycodes_dpad_values.
	 */
	private Spinner stateSpinner;

	private boolean updating = false;
	private String itemHash = null;

	//==============================================================================================

	/**
	 * Restores the field values when an existing item is edited.
	 */
	private void restoreFields()
	{
		Intent intentData = getIntent();
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		this.itemHash = intentData.getStringExtra("itemHash");

		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				TextFieldUtils.setValue(this.stateSpinner, fields.get("field1"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		// Only the position is saved; the key code is looked up again from the arrays on validate.
		fields.put("field1", String.valueOf(this.stateSpinner.getSelectedItemPosition()));
		return fields;
	}

	//==============================================================================================

	/**
	 * Back button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Cancel button. Exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onCancelButtonClick(View v)
	{
		setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * onCreate method. The activity is being created.
	 *
	 * @param savedInstanceState Activity State
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_dpad);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.stateSpinner = (Spinner) findViewById(R.id.state_spinner);

		restoreFields();
	}

	/**
	 * Callback to handle click events on the action bar.
	 *
	 * @param item Item clicked
	 * @return true if the event was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showPermissionWarning(requestType);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		int actionType = -1;
		String actionDescription = "";

		// Both arrays must have the same length and order: index i in each refers to the same key.
		final String[] keycodesDpadName = getResources().getStringArray(R.array.keycodes_dpad_names);
		final String[] keycodesDpadValue = getResources().getStringArray(R.array.keycodes_dpad_values);

		// With no selection the position is -1, which throws here and leaves actionType at -1, so
		// the error message is shown.
		try
		{
			actionDescription = keycodesDpadName[this.stateSpinner.getSelectedItemPosition()];
			actionType = KeyEvent.keyCodeFromString(keycodesDpadValue[this.stateSpinner.getSelectedItemPosition()]);
		}
		catch (Exception e)
		{
			actionType = -1;
		}

		// If a key code was found
		if (actionType != -1)
		{
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", requestType);
			// The task holds the numeric key code, while the description holds the display name.
			it.putExtra("itemTask", String.valueOf(actionType));
			it.putExtra("itemDescription", actionDescription);
			it.putExtra("itemHash", this.itemHash);
			it.putExtra("itemUpdate", this.updating);
			it.putExtra("itemFields", buildFields());
			setResult(RESULT_OK, it);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		// Otherwise, display a message
		else
		{
			DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}

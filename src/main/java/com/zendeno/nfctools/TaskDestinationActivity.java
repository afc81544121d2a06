package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * @brief Task activity: destination address
 */
public class TaskDestinationActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private static final int requestType = TaskType.TASK_MISC_DESTINATION.id;

	/**
	 * Input field containing an address
	 */
	private EditText addressInput;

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

		// Fields are restored only when both the update flag and a hash arrive.
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				TextFieldUtils.setValue(this.addressInput, fields.get("field1"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		fields.put("field1", this.addressInput.getText().toString());
		return fields;
	}

	//==============================================================================================

	/**
	 * onActivityResult
	 * This method will retrieve a variable name and insert it into current field (field 1)
	 *
	 * @param requestCode The integer request code originally supplied to startActivityForResult
	 * @param resultCode The integer result code returned by the child activity
	 * @param returnedIntent An Intent, which can return result data to the caller (various data can be attached to Intent "extras")
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		// Request code 2 matches the one used in onSelectVarsButtonClick1.
		if(requestCode == 2 && resultCode == RESULT_OK)
		{
			if ((returnedIntent.hasExtra("kTargetField")) && (returnedIntent.hasExtra("kResultValue")))
			{
				String retrievedVal = returnedIntent.getStringExtra("kResultValue");
				String targetField = returnedIntent.getStringExtra("kTargetField");
				// -1 means no cursor position was sent back, which selects the append branch
				// below.
				int selectionField = returnedIntent.getIntExtra("kSelectionField", -1);

				// An empty or missing value or target name leaves the field unchanged.
				if ((retrievedVal != null && !retrievedVal.isEmpty()) && (targetField != null && !targetField.isEmpty()))
				{
					// Only field1 exists here; results for any other target are ignored.
					if ("field1".equals(targetField))
					{
						if (selectionField != -1)
						{
							String currentText = this.addressInput.getText().toString();
							StringBuffer sb = new StringBuffer(currentText);
							// Inserts at the recorded cursor. Example: "abc", position 1, value
							// "X" gives "aXbc".
							sb.insert(selectionField, retrievedVal);
							this.addressInput.setText(sb.toString());
							// Puts the cursor just after the inserted value, at 2 in the example
							// above.
							this.addressInput.setSelection(selectionField + retrievedVal.length());
						}
						else // If we could not retrieve the selection point, just append the value to the end of the string
						{
							String currentText = this.addressInput.getText().toString();
							this.addressInput.setText(currentText + retrievedVal);
							// Moves the cursor to the end, after the appended value.
							this.addressInput.setSelection(this.addressInput.length());
						}
					}
				}
			}
		}
	}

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
		setContentView(R.layout.task_destination);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.addressInput = (EditText) findViewById(R.id.myAddressRecord);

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
	 * Select Variable (Field 1) button. Display the window allowing selection of a variable.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onSelectVarsButtonClick1(View v)
	{
		Intent i = new Intent(this, ChooseVarsActivity.class);
		i.putExtra("kTargetField", "field1");
		// Records the cursor position so ChooseVarsActivity can return it with the chosen
		// variable.
		i.putExtra("kSelectionField", this.addressInput.getSelectionStart());
		startActivityForResult(i, 2);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Validate button. Save the configuration and exit the activity.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		// Only an empty string is rejected; the address is stored as typed.
		String currentAddress = this.addressInput.getText().toString();

		// If address is not empty
		if (! currentAddress.isEmpty())
		{
			Intent it = new Intent();
			it.putExtra("requestMode", 2);
			it.putExtra("requestType", requestType);
			it.putExtra("itemTask", currentAddress);
			// The same address text serves as both the task value and the description.
			it.putExtra("itemDescription", currentAddress);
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
			DialogUtils.showMessage(this, getString(R.string.err_address_is_empty));
		}
	}
}

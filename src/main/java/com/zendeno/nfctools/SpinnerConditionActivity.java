/*
 * Provides the shared editor for conditions that pick one spinner entry and say whether it must
 * match or not. Subclasses pass only a task type and a layout holding both spinners. onCreate
 * preselects include, then restoreFields replaces both choices from a saved item. On validate, the
 * two spinner positions become the task and a map keyed field1 and field2. The description pairs
 * the chosen entry's text with the include or exclude label, and the hash and update flag read at
 * start are returned unchanged.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * @brief Base of the condition editors made of one choice (R.id.mySpinner) and the
 * include/exclude choice (R.id.myIncExcSpinner). The task value is "position|selection"
 * (0: exclude ; 1: include).
 */
public abstract class SpinnerConditionActivity extends BasePermissionActivity
{
	/**
	 * The task ID
	 */
	private final int requestType;

	/**
	 * Layout shown by the editor.
	 */
	private final int layoutId;

	/**
	 * Spinner field used to save the "included or excluded" selection.
	 */
	private Spinner includeExcludeSpinner;

	/**
	 * Spinner with the value to check; the runner reads its position.
	 */
	private Spinner valueSpinner;

	/**
	 * Set from the launching intent and returned unchanged on validate, so the caller can tell a
	 * new item from an edited one.
	 */
	private boolean updating = false;
	/**
	 * Read from the launching intent alongside updating and sent back as given. It stays null for
	 * a new item unless the caller passed one.
	 */
	private String itemHash = null;

	/**
	 * Protected, so only subclasses construct it. The layout they pass must contain
	 * R.id.mySpinner, R.id.myIncExcSpinner and the toolbar.
	 */
	protected SpinnerConditionActivity(int requestType, int layoutId)
	{
		this.requestType = requestType;
		this.layoutId = layoutId;
	}

	//==============================================================================================

	/**
	 * Restores the field values when an existing item is edited.
	 */
	private void restoreFields()
	{
		Intent intentData = getIntent();
		this.updating = intentData.getBooleanExtra("itemUpdate", false);
		this.itemHash = intentData.getStringExtra("itemHash");

		// Both conditions are needed: an update flag without a hash restores nothing.
		if (this.updating && (this.itemHash != null)) // Update mode
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> fields =
					(HashMap<String, String>)intentData.getSerializableExtra("itemFields");
			if (fields != null)
			{
				// field1 is the value position and field2 the include/exclude position, both
				// decimal strings as buildFields writes them.
				TextFieldUtils.setValue(this.valueSpinner,          fields.get("field1"));
				TextFieldUtils.setValue(this.includeExcludeSpinner, fields.get("field2"));
			}
		}
	}

	/**
	 * Collects the field values so they can be restored when editing
	 */
	private HashMap<String, String> buildFields()
	{
		HashMap<String, String> fields = new HashMap<>();
		// Saved by position, e.g. the third entry with include gives field1 "2" and field2 "1".
		fields.put("field1", String.valueOf(this.valueSpinner.getSelectedItemPosition()));
		fields.put("field2", String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition()));
		return fields;
	}

	/**
	 * Builds the task value: "position|selection" (0: exclude ; 1: include)
	 */
	private String buildTask()
	{
		// These are the same two positions as the fields map, e.g. "2|1" for the third entry
		// included.
		return String.valueOf(this.valueSpinner.getSelectedItemPosition())
				+ "|" + String.valueOf(this.includeExcludeSpinner.getSelectedItemPosition());
	}

	/**
	 * Builds the description shown for the task.
	 */
	private String buildDescription()
	{
		// 0: exclude ; 1: include
		String includeExclude = getString(R.string.cond_desc_exclude);
		// Any position other than 1, including -1 when nothing is selected, keeps the exclude
		// label.
		if (this.includeExcludeSpinner.getSelectedItemPosition() == 1)
			includeExclude = getString(R.string.cond_desc_include);

		// This uses the chosen entry's displayed text, so the description follows the adapter's
		// labels while the task keeps only the position.
		return this.valueSpinner.getSelectedItem().toString() + " : " + includeExclude;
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
		// Null data means the caller gets no item back.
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
		// The layout comes from the subclass, so the views looked up below must exist in every
		// layout passed in.
		setContentView(this.layoutId);
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(myToolbar);

		this.valueSpinner = (Spinner) findViewById(R.id.mySpinner);
		this.includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

		// Default selection: include
		this.includeExcludeSpinner.setSelection(1);

		// Runs after the default selection is set, so restored values replace it when editing.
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
		if (item.getItemId() == android.R.id.home)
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
		// This uses the subclass's task type, so each condition checks its own permissions.
		showPermissionWarning(this.requestType);
	}

	/**
	 * Validate button. Save the configuration and exit the activity. A spinner always has a
	 * selection, so there is nothing to refuse.
	 *
	 * @param v The view object that triggered this method
	 */
	public void onValidateButtonClick(View v)
	{
		Intent it = new Intent();
		it.putExtra("requestMode", 2);
		it.putExtra("requestType", this.requestType);
		// Task and fields carry the same two positions; only the description depends on displayed
		// text.
		it.putExtra("itemTask", buildTask());
		it.putExtra("itemDescription", buildDescription());
		it.putExtra("itemHash", this.itemHash);
		it.putExtra("itemUpdate", this.updating);
		it.putExtra("itemFields", buildFields());
		setResult(RESULT_OK, it);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}

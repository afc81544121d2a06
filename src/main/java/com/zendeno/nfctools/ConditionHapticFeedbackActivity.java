/*
 * Lets the user choose a state and an include/exclude option for the haptic feedback condition and
 * returns them to the caller as an activity result. The include/exclude spinner starts at position
 * 1, and any positions saved in the launching intent are then restored over the defaults.
 * Validating turns the two spinner positions into an encoded task string, a description and a
 * field map that a later launch can pass back for editing. Cancel, back and toolbar home all close
 * the screen with a slide animation.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class ConditionHapticFeedbackActivity extends BasePermissionActivity
{
	// Request type
	private static final int requestType = TaskType.TASK_COND_IS_HAPTIC_FEEDBACK.id;

	// UI
	private Spinner stateSpinner;
	private Spinner includeExcludeSpinner;

	/**
	 * Read from the launching intent and returned unchanged in the result; itemHash stays null
	 * unless the caller is editing an existing item.
	 */
	private boolean itemUpdate = false;
	private String itemHash = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_cond_haptic_feedback);

		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Get toolbar reference
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        // Set the toolbar icon
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);

		// Setup as ActionBar
		setSupportActionBar(toolbar);

		// Get UI references
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		includeExcludeSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
		// Must come before restoreExistingItem so that a saved include/exclude position replaces
		// this default.
		includeExcludeSpinner.setSelection(1);

		restoreExistingItem();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Repeated on every resume with this condition's task type, not just once at creation.
		showPermissionWarning(requestType);
	}

	private void restoreExistingItem()
	{
		Intent myIntent = this.getIntent();

		itemUpdate = myIntent.getBooleanExtra("itemUpdate", false);
		itemHash = myIntent.getStringExtra("itemHash");

		// Both an update flag and a hash are needed before saved positions are applied; otherwise
		// the defaults stay in place.
		if (itemUpdate && itemHash != null)
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> itemFields = (HashMap<String, String>) myIntent.getSerializableExtra("itemFields");

			if (itemFields != null)
			{
				TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
				TextFieldUtils.setValue(includeExcludeSpinner, itemFields.get("field2"));
			}
		}
	}

	public void onValidateButtonClick(View v)
	{
		Intent result = new Intent();

		// Along with the request type, the original itemHash and itemUpdate are sent back so the
		// caller can match the result to the item it opened.
		result.putExtra("requestMode", 2);
		result.putExtra("requestType", requestType);
		result.putExtra("itemTask", buildTaskHash());
		result.putExtra("itemDescription", buildDescription());
		result.putExtra("itemHash", itemHash);
		result.putExtra("itemUpdate", itemUpdate);
		result.putExtra("itemFields", buildFieldsMap());

		setResult(RESULT_OK, result);
		finish();

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View v)
	{
		// The caller receives RESULT_CANCELED with no data intent.
		setResult(RESULT_CANCELED, null);
		finish();

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private HashMap<String, String> buildFieldsMap()
	{
		HashMap<String, String> itemFields = new HashMap<>();

		// Storing positions rather than labels means a restored item relies on the spinner entries
		// keeping their order.
		itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		itemFields.put("field2", String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));
		return itemFields;
	}

	private String buildTaskHash()
	{
		// The encode input is the two positions joined. For example, state 1 and exclude 0 give
		// "10".
		return Conversions.encode(String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(includeExcludeSpinner.getSelectedItemPosition()));
	}

	private String buildDescription()
	{
		String descriptionIncExc;
		String excludeString = getString(R.string.cond_desc_exclude);
		String[] conditionStates = getResources().getStringArray(R.array.states_cond_arrays);

		// Position 1 selects the include text and every other position the exclude text. For
		// example, state 1 with exclude 0 gives conditionStates[1] + " : " + the exclude string.
		if (includeExcludeSpinner.getSelectedItemPosition() == 1)
		{
			descriptionIncExc = getString(R.string.cond_desc_include);
		}
		else
		{
			descriptionIncExc = excludeString;
		}

		// Indexed by spinner position, so the state array needs an entry for every position the
		// state spinner offers.
		return(conditionStates[stateSpinner.getSelectedItemPosition()] + " : " + descriptionIncExc);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The toolbar navigation icon reports android.R.id.home; routing it through onBackPressed
		// gives it the same slide animation as the back key.
		if (id == android.R.id.home)
		{
			// Go back to parent activity
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

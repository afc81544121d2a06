/*
 * Lets the user configure a screen-state trigger by picking one state from a spinner, and returns
 * the choice to the calling activity as result extras. onCreate binds the spinner and then calls
 * loadItem. When an existing item is being edited, loadItem restores the position that
 * collectFields saved earlier under field1. onValidateButtonClick sends back the trigger type, the
 * position as the trigger value, its label as the description, and the field map. Cancel, back and
 * the toolbar home button close the screen with a slide animation.
 */
package com.zendeno.droidautomation.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class ScreenStateTriggerActivity extends AppCompatActivity {

	/**
	 * Type code returned as requestType so the caller knows this result is a screen-state trigger.
	 */
	private static final int triggerType = TriggerType.TRIGGER_SCREEN_STATE.typeValue;

	private Spinner stateSpinner;

	private boolean itemUpdate = false;
	private String itemHash = null;

	/**
	 * Load and set the passed item
	 */
	private void loadItem() {
		Intent intent = getIntent();
		this.itemUpdate = intent.getBooleanExtra("itemUpdate", false);
		this.itemHash = intent.getStringExtra("itemHash");

		// Only an update that carries an item hash restores its saved spinner position.
		if (itemUpdate && itemHash != null) {
			HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			if (itemFields != null) {
				TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
			}
		}
	}

	/**
	 * Collect and store the different values to be able to restore them
	 */
	private HashMap<String, String> collectFields() {
		HashMap<String, String> itemFields = new HashMap<>();
		// Saved as the position string, e.g. "2", under the same key loadItem reads.
		itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));

		return itemFields;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Event onClick: cancel button
	 */
	public void onCancelButtonClick(View v)
	{
		setResult(android.app.Activity.RESULT_CANCELED, null);

		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trigger_screen_state);
		// Orientation comes from the value CoreSettings returns for the application context.
		setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		// The navigation icon reports as android.R.id.home, which onOptionsItemSelected turns into
		// onBackPressed.
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(toolbar);

		stateSpinner = (Spinner) findViewById(R.id.state_spinner);

		// Load and set the passed item
		loadItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Event onClick: Button "validate"
	 */
	public void onValidateButtonClick(View v)
	{
		// The trigger value is only the selected position as text, e.g. position 1 gives "1".
		String triggerValue = String.valueOf(stateSpinner.getSelectedItemPosition());

		if (!triggerValue.isEmpty()) {
			// Preparing the result Intent
			Intent resultIntent = new Intent();

			resultIntent.putExtra("requestMode", 1);
			resultIntent.putExtra("requestType", triggerType);
			resultIntent.putExtra("itemTrigger", triggerValue);
			// The description is the label at the same index of the screen-state array.
			resultIntent.putExtra("itemDescription", getResources().getStringArray(R.array.trigger_screen_state_arrays)[stateSpinner.getSelectedItemPosition()]);
			resultIntent.putExtra("itemHash", itemHash);
			// itemHash and itemUpdate go back as received so the caller can tell an edit from a
			// new item.
			resultIntent.putExtra("itemUpdate", itemUpdate);
			resultIntent.putExtra("itemFields", collectFields());

			// Sending data back and leaving
			setResult(android.app.Activity.RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			DialogUtils.showMessage(ScreenStateTriggerActivity.this, getString(R.string.err_some_fields_are_incorrect));
		}
	}
}

/*
 * Lets the user pick a phone call state and whether to include or exclude it, then returns that
 * condition to the caller. onCreate finds both spinners, sets the include/exclude one to position
 * 1, and only then calls loadItem, which restores saved positions when the intent marks an update.
 * On validate the same two positions are packed three ways: a pipe-joined task string, a readable
 * description and a field map that loadItem reads back on a later edit.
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
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class PhoneCallStateConditionActivity extends BasePermissionActivity {

	private Spinner spinner;
	private Spinner myIncExcSpinner;
	/**
	 * Task type id, sent back as requestType and used for the permission warning.
	 */
	private static final int conditionType = TaskType.TASK_COND_IS_PHONE_CALL_STATE.id;
	/**
	 * Read from the launching intent and sent back unchanged in the result, so the caller can
	 * match an update to its existing item.
	 */
	private boolean editing = false;
	private String itemHash = null;

	// Gestion du menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	private void loadItem() {

		Intent intent = getIntent();
		editing = intent.getBooleanExtra("itemUpdate", false);
		itemHash = intent.getStringExtra("itemHash");

		// Without both the update flag and a hash, the spinners keep their defaults.
		if (editing && itemHash != null) {
			HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			if (itemFields != null) {
				TextFieldUtils.setValue(spinner,itemFields.get("field1"));
				TextFieldUtils.setValue(myIncExcSpinner,itemFields.get("field2"));
			}
		}

	}

	private String buildTask() {
		// For example, state position 2 with include/exclude position 1 gives "2|1".
		String desc = String.valueOf(spinner.getSelectedItemPosition()) + "|" + String.valueOf(myIncExcSpinner.getSelectedItemPosition());
		return desc;
	}

	private HashMap<String, String> buildFields() {
		HashMap<String, String> fields = new HashMap<String,String>();
		fields.put("field1", String.valueOf(spinner.getSelectedItemPosition()));
		fields.put("field2", String.valueOf(myIncExcSpinner.getSelectedItemPosition()));
		return fields;
	}

	private String buildDescription() {

		String desc_exclude = getString(R.string.cond_desc_exclude);
		String desc_include = null;

		String[] stateValues = getResources().getStringArray(R.array.phone_call_state);

		// Position 1 selects the include text, and any other position uses the exclude text.
		if (myIncExcSpinner.getSelectedItemPosition() == 1) {
			desc_include = getString(R.string.cond_desc_include);
		} else {
			desc_include = desc_exclude;
		}

		return stateValues[spinner.getSelectedItemPosition()] + " : " + desc_include;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	// Gestion du click sur le bouton annuler
	public void onCancelButtonClick(View v) {
		// No intent is returned on cancel, so the caller receives no item data.
		this.setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_cond_phone_call_state);
		int screenOrientation = AppConfig.getInstance().getScreenOrientation(getApplicationContext());
		setRequestedOrientation(screenOrientation);

		// Find the toolbar view inside the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(toolbar);

		spinner = (Spinner) findViewById(R.id.state_spinner);
		myIncExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
		myIncExcSpinner.setSelection(1);

		this.loadItem();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the check repeats whenever the screen returns to the
		// foreground.
		showPermissionWarning(conditionType);

	}

	// Gestion du click sur le bouton valider
	public void onValidateButtonClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("requestMode", 2);
		intent.putExtra("requestType", conditionType);
		intent.putExtra("itemTask", buildTask());
		intent.putExtra("itemDescription", buildDescription());
		intent.putExtra("itemHash", itemHash);
		intent.putExtra("itemUpdate", editing);
		// The keys field1 and field2 match those loadItem reads, so an edited item round-trips.
		intent.putExtra("itemFields", buildFields());
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}

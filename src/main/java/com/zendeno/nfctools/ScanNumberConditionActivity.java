/*
 * Edits a scan-number condition and hands it back to the calling screen. onCreate binds the state
 * and include/exclude spinners, selects position 1 on the latter, then runs loadItem so values
 * saved for an update override that default. Validating packs the two positions into an encoded
 * task string, a label built from R.array.scan_number_arrays and the include/exclude strings, and
 * a field map that loadItem reads back later. Cancel returns RESULT_CANCELED without data.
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

public class ScanNumberConditionActivity extends BasePermissionActivity {

	private Spinner stateSpinner;
	/**
	 * Position 1 means include in buildDescription, and other positions mean exclude.
	 */
	private Spinner incExcSpinner;
	private static final int conditionType = TaskType.TASK_COND_IS_SCAN_NUMBER.id;
	/**
	 * Both come from the launching intent and are sent back in the result so the caller can tell
	 * an update from a new item.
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

		// A new item, or an update without a hash, leaves the spinners at their defaults.
		if (editing && (itemHash != null)) {
			HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			if (itemFields != null) {
				TextFieldUtils.setValue(stateSpinner,itemFields.get("field1"));
				TextFieldUtils.setValue(incExcSpinner,itemFields.get("field2"));
			}

		}

	}

	private String buildTask() {
		// For example, state position 3 with include/exclude 1 is joined into "31" before
		// encoding.
		String desc = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
		String encoded_desc = Conversions.encode(desc);
		return encoded_desc;
	}

	private HashMap<String, String> buildFields() {
		HashMap<String, String> fields = new HashMap<String,String>();
		fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		fields.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));
		return fields;
	}

	private String buildDescription() {

		String desc_exclude = getString(R.string.cond_desc_exclude);
		// Starts as the exclude text and is replaced only when position 1 is selected.
		String desc_include = desc_exclude;
		String[] stateValues = getResources().getStringArray(R.array.scan_number_arrays);
		if (incExcSpinner.getSelectedItemPosition() == 1) {
			desc_include = getString(R.string.cond_desc_include);
		}

		// The state spinner's position is used directly as the index into the label array.
		return stateValues[stateSpinner.getSelectedItemPosition()] + " : " + desc_include;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	// Gestion du click sur le bouton annuler
	public void onCancelButtonClick(View v) {
		this.setResult(RESULT_CANCELED, null);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_cond_scan_number);
		int screenOrientation = AppConfig.getInstance().getScreenOrientation(getApplicationContext());
		setRequestedOrientation(screenOrientation);

		// Find the toolbar view inside the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(toolbar);

		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
		// Set before loadItem so a restored value can replace this default.
		incExcSpinner.setSelection(1);

		this.loadItem();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeated on each resume, so the check runs again whenever the screen returns to the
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
		// These are the same field1 and field2 keys that loadItem reads, so an edited item
		// round-trips.
		intent.putExtra("itemFields", buildFields());
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}

/*
 * Edits a root-state condition made of a state spinner and an include/exclude spinner, whose
 * positions are sent back to the caller. onCreate looks up both spinners, sets position 1 on the
 * include/exclude one, then calls loadItem so values restored for an update replace that default.
 * On validate the positions become an encoded task string, a description from string resources and
 * a field map that loadItem reads on the next edit. These are returned with the type id, hash and
 * update flag as RESULT_OK.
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

public class RootConditionActivity extends BasePermissionActivity {

	private Spinner spinner;
	private Spinner myIncExcSpinner;
	/**
	 * Task type id, returned as requestType and passed to showPermissionWarning.
	 */
	private static final int conditionType = TaskType.TASK_COND_IS_ROOT.id;
	private boolean editing = false;
	/**
	 * Taken from the intent in loadItem and returned as is, so an update targets the same item.
	 */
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

		// Fields are restored only for an update that carries a hash.
		if (editing && itemHash != null) {
			HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			if (itemFields != null) {
				TextFieldUtils.setValue(spinner,itemFields.get("field1"));
				TextFieldUtils.setValue(myIncExcSpinner,itemFields.get("field2"));
			}

		}

	}

	private String buildTask() {
		// The two digits are joined with no separator before encoding, so positions 0 and 1 give
		// "01".
		String desc = String.valueOf(spinner.getSelectedItemPosition()) + String.valueOf(myIncExcSpinner.getSelectedItemPosition());
		String encoded_desc = Conversions.encode(desc);
		return encoded_desc;
	}

	/**
	 * Unlike buildTask, this keeps each position under its own key so loadItem can restore each
	 * spinner separately.
	 */
	private HashMap<String, String> buildFields() {
		HashMap<String, String> fields = new HashMap<String,String>();
		fields.put("field1", String.valueOf(spinner.getSelectedItemPosition()));
		fields.put("field2", String.valueOf(myIncExcSpinner.getSelectedItemPosition()));
		return fields;
	}

	private String buildDescription() {

		String desc_exclude = getString(R.string.cond_desc_exclude);
		String desc_include = null;

		String[] stateValues = getResources().getStringArray(R.array.root_state_arrays);

		// Only position 1 yields the include text, and every other position yields the exclude
		// text.
		if (myIncExcSpinner.getSelectedItemPosition() == 1) {
			desc_include = getString(R.string.cond_desc_include);
		} else {
			desc_include = desc_exclude;
		}

		// The result is the state label, then " : ", then the include or exclude text.
		return stateValues[spinner.getSelectedItemPosition()] + " : " + desc_include;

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
		setContentView(R.layout.task_cond_root);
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
		intent.putExtra("itemFields", buildFields());
		this.setResult(RESULT_OK, intent);
		// The transition is set after finish so the closing screen slides out to the right.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}

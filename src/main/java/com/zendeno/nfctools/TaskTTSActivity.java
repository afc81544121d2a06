/*
 * Collects the text to be spoken for a text-to-speech task and returns it to the calling screen.
 * onCreate loads the layout and toolbar, then loadItem puts "field1" of "itemFields" back into the
 * text field when editing. onSelectVarsButtonClick1 opens ChooseVarsActivity with the target field
 * name and cursor position, and onActivityResult inserts the returned value at that position or
 * appends it. onValidateButtonClick rejects empty text; otherwise the text serves as task value,
 * description and "field1".
 */
package com.zendeno.nfctools;

import android.app.Activity;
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

public class TaskTTSActivity extends BasePermissionActivity {

	// Task type
	private static final int taskType = TaskType.TASK_SPEAK_TTS.id;

	// Request codes
 	private static final int USER_VAR_REQUEST = 1;

	// Items
	private EditText textField;
	/**
	 * Set by loadItem from the launch intent and returned as "itemUpdate".
	 */
	private boolean isUpdate = false;
	/**
	 * Null for a new task; sent back unchanged as "itemHash".
	 */
	private String itemHash = null;


	private void loadItem() {
		// Retrieve values to update the selected item
		Intent lastIntent = getIntent();
		isUpdate = lastIntent.getBooleanExtra("itemUpdate", false);
		itemHash = lastIntent.getStringExtra("itemHash");
		// The text field is filled only when the intent carries both the update flag and a hash.
		if(isUpdate && itemHash != null) {
			// Get the data
			@SuppressWarnings("unchecked")
			HashMap<String, String> items = (HashMap<String, String>) lastIntent.getSerializableExtra("itemFields");
			if(items != null) {
				// Set the values
				TextFieldUtils.setValue(this.textField, items.get("field1"));
			}
		}
	}

	private HashMap<String,String> buildFields() {
		// Build the fields HashMap
		HashMap<String,String> fields = new HashMap<>();
		// The raw text is stored so that loadItem can put it back unchanged on edit.
		fields.put("field1", textField.getText().toString());
		return fields;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both keys must be present in a successful result; otherwise the text field is left as it
		// is.
		if(resultCode == Activity.RESULT_OK && data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {
			// Get values
			String targetField = data.getStringExtra("kResultValue");
			// Despite the variable names, this is the value to insert and the next line gives the
			// field it belongs to.
			String fieldName = data.getStringExtra("kTargetField");
			// -1 is the default when no cursor position was sent back and selects the append
			// branch below.
			int selectionStart = data.getIntExtra("kSelectionField", -1);
			// Check values
			if(targetField != null && !targetField.isEmpty() && fieldName != null && !fieldName.isEmpty()) {
				// Get the selected field
				if("field1".equals(fieldName)) {
					// field1 is selected
					if(selectionStart != -1) {
						// Old selection exists
						StringBuffer sb = new StringBuffer(textField.getText().toString());
						// Inserting "X" at position 5 of "Hello world" gives "HelloX world" and
						// the next step puts the cursor at 6, just after the inserted text.
						sb.insert(selectionStart, targetField);
						textField.setText(sb.toString());
						textField.setSelection(selectionStart + targetField.length());
					} else {
						String old_text = textField.getText().toString();
						String new_text = old_text + targetField;
						textField.setText(new_text);
						// With no saved position the value is appended, e.g. "Hi" plus "X" gives
						// "HiX", with the cursor at the end.
						textField.setSelection(textField.length());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The slide-right transition replaces the default exit animation of the finishing
		// activity.
		super.onBackPressed();
		// Animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onCancelButtonClick(View v) {
		// Set result
		setResult(Activity.RESULT_CANCELED, null);
		// Setting the result before finish ensures the caller receives the cancellation.
		finish();
		// Animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_tts);

		//LOCKED ORIENTATION CHECK
		setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

		// Set the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		// Once the toolbar is the action bar, its arrow arrives in onOptionsItemSelected as
		// android.R.id.home.
		setSupportActionBar(toolbar);

		// Init the items
		textField = (EditText) findViewById(R.id.myText);

		// Load existing item (if exists)
		loadItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The arrow is sent through onBackPressed so it uses the same exit animation.
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the warning check repeats whenever the screen is shown again.
		this.showPermissionWarning(taskType);
	}

	public void onSelectVarsButtonClick1(View v) {
		Intent returnIntent = new Intent(this, ChooseVarsActivity.class);
		returnIntent.putExtra("kTargetField", "field1");
		// The cursor position is passed out so that onActivityResult can insert the chosen value
		// where the user was typing; getSelectionStart gives -1 when there is no cursor, which
		// leads to the append branch.
		returnIntent.putExtra("kSelectionField", textField.getSelectionStart());
		startActivityForResult(returnIntent, USER_VAR_REQUEST);
		// The slide-left entry mirrors the slide-right exit used when leaving this screen.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public void onValidateButtonClick(View v) {
		// Get the edittext content
		String text = textField.getText().toString();
		// Verify if the edittext is empty
		if (!text.isEmpty()) {
			// Set intent
			Intent returnIntent = new Intent();
			returnIntent.putExtra("requestMode", 2);
			returnIntent.putExtra("requestType", taskType);
			returnIntent.putExtra("itemTask", text);
			// The spoken text doubles as the description shown for the task.
			returnIntent.putExtra("itemDescription", text);
			returnIntent.putExtra("itemHash", itemHash);
			returnIntent.putExtra("itemUpdate", isUpdate);
			returnIntent.putExtra("itemFields", buildFields());
			// Set result
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			// Animation
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			// An empty field shows this message and the screen stays open.
			DialogUtils.showMessage(TaskTTSActivity.this, getString(R.string.err_text_is_empty));
		}
	}
}

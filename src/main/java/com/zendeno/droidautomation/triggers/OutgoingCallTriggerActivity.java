/*
 * Lets the user configure an outgoing-call trigger and returns it to the calling activity as
 * result extras. The trigger is a state chosen from a spinner plus an optional phone number, which
 * can be typed or picked from contacts. onCreate binds the views and installs a listener that
 * hides and clears the number row at position 0. It then calls loadItem to refill the form when an
 * existing item is being edited, and finally forces the spinner to position 0 and disables it. A
 * contact pick goes out through startActivityForResult with request code 1 and comes back in
 * onActivityResult, which fills the number field. onValidateButtonClick builds the trigger string,
 * its description and a field map that loadItem can read back; cancel, back and the toolbar home
 * button close the screen with a slide animation.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

public class OutgoingCallTriggerActivity extends AppCompatActivity {
	
	/**
	 * Type code sent back as requestType so the caller can tell which kind of trigger this result
	 * describes.
	 */
	private static final int triggerType = TriggerType.TRIGGER_OUTGOING_CALL.typeValue;

	private EditText phoneNumberField;
	private Button searchButton;
	private Spinner stateSpinner;
	private LinearLayout phoneNumberLayout;

	/**
	 * Set by loadItem from the launching intent and echoed in the result, so the caller knows
	 * whether an existing item is being edited; itemHash identifies that item and stays null for a
	 * new one.
	 */
	private boolean itemUpdate = false;
	private String itemHash = null;

	/**
	 * Set the visibility of the phone number layout
	 */
	private void setPhoneNumberVisible(boolean val) {
		// Hiding also empties the field, so a hidden row never contributes a number to the trigger
		// value built in onValidateButtonClick.
		if (val) {
			phoneNumberLayout.setVisibility(View.VISIBLE);
		} else {
			phoneNumberLayout.setVisibility(View.INVISIBLE);
			phoneNumberField.setText("");
		}
	}

	/**
	 * Load and set the passed item
	 */
	private void loadItem() {
		Intent intent = getIntent();
		this.itemUpdate = intent.getBooleanExtra("itemUpdate", false);
		this.itemHash = intent.getStringExtra("itemHash");

		// Fields are restored only when editing an item that carries a hash; the keys field1 and
		// field2 must match those written by collectFields.
		if (itemUpdate && itemHash != null) {
			HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
			if (itemFields != null) {
				TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
				TextFieldUtils.setValue(phoneNumberField, itemFields.get("field2"));
			}
		}
	}

	/**
	 * Collect and store the different values to be able to restore them
	 */
	private HashMap<String, String> collectFields() {
		HashMap<String, String> itemFields = new HashMap<>();
		// The spinner position is stored as a decimal string, e.g. position 1 becomes "1", and the
		// typed number as field2.
		itemFields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
		itemFields.put("field2", phoneNumberField.getText().toString());

		return itemFields;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the one used in onPickupContactButtonClick; cancelled picks are
		// ignored.
		if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
			Uri contactUri = data.getData();

			if (contactUri != null) {
				Cursor cursor = null;
				try {
					final String[] projection = new String[] {
						CommonDataKinds.Phone.NUMBER,
						CommonDataKinds.Phone.TYPE
					};
					// Column 0 of the projection is NUMBER, which getString(0) reads below; only
					// the first row is used.
					cursor = getContentResolver().query(contactUri, projection, null, null, null);
	
					if (cursor != null && cursor.moveToFirst()) {
						String phoneNumber = cursor.getString(0);
						phoneNumberField.setText(phoneNumber);
						// Puts the text cursor after the inserted number.
						phoneNumberField.setSelection(phoneNumber.length());
					}
				} // END try
				catch (Exception e) {
					// Any failure of the query, such as missing contacts access, lands here and
					// shows the permissions message instead of filling the field.
					DialogUtils.showMessage(OutgoingCallTriggerActivity.this, getString(R.string.err_device_requires_additional_permissions));
				} // END catch
				finally {
					// The cursor is closed on every path, including after an exception.
					if (cursor != null)
						cursor.close();
				} // END finally
			} // END if
		} // END if
	}

	@Override 
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Plays the same slide animation that cancel and validate use.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Event onClick: cancel button
	 */
	public void onCancelButtonClick(View v) {
		setResult(android.app.Activity.RESULT_CANCELED, null);

		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trigger_outgoing_call);
		// Orientation comes from the value CoreSettings returns for the application context.
		setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		// The navigation icon reports as android.R.id.home, which onOptionsItemSelected routes to
		// onBackPressed.
		toolbar.setNavigationIcon(R.drawable.arrow_back_white);
		setSupportActionBar(toolbar);

		phoneNumberField = (EditText) findViewById(R.id.myPhoneNo);
		searchButton = (Button) findViewById(R.id.mySearchButton);
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		phoneNumberLayout = (LinearLayout) findViewById(R.id.layout_phone_no);

		// Spinner State Listener
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 needs no number, so the row is hidden and cleared; every other
				// position shows it.
				if (position == 0) {
					setPhoneNumberVisible(false);
				} else {
					setPhoneNumberVisible(true);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		// Load and set the passed item
		loadItem();
		// loadItem runs first; then the spinner is set to position 0 and disabled, so the trigger
		// uses the first state, and the check below hides the row and clears any number loadItem
		// restored.
		stateSpinner.setSelection(0);
		stateSpinner.setEnabled(false);
		if (stateSpinner.getSelectedItemPosition() == 0) {
			setPhoneNumberVisible(false);
		} else {
			setPhoneNumberVisible(true);
		}
	}

	/**
	 * Event onClick: more info button
	 */
	public void onMoreInfoButtonClick(View v) {
		String url;

		// Chooses the French help page when the device language is fr, otherwise the English one.
		if (this.getResources().getConfiguration().locale.getLanguage().equals("fr"))
			url = "https://www.appvendor.example/more/wiki/apps/regles-relatives-aux-autorisations-sms-journal-des-appels.html";
		else
			url = "https://www.appvendor.example/en/more/wiki/apps/policies-related-to-sms-call-log-permissions.html";

		BaseLauncher.openUrl(url);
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
	 * Event onClick: pick a contact button
	 */
	public void onPickupContactButtonClick(View v) {
		// Filtering by the phone content type makes the picker return a URI for a single phone
		// entry, which onActivityResult then queries.
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);	
		pickContactIntent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(pickContactIntent, 1);
	}

	/**
	 * Event onClick: Button "validate"
	 */
	@SuppressLint("DefaultLocale")
	public void onValidateButtonClick(View v) {
		String itemDescription;

		int state = stateSpinner.getSelectedItemPosition();
		String phoneNumber = phoneNumberField.getText().toString();

		// A number is required only when the state is not 0; e.g. state 0 with an empty field
		// passes, while state 1 with an empty field shows the error and keeps the screen open.
		if (phoneNumber.isEmpty() && state != 0) {
			DialogUtils.showMessage(OutgoingCallTriggerActivity.this, getString(R.string.err_some_fields_are_empty));
		} else {
			String[] arStates = getResources().getStringArray(R.array.trigger_outgoing_call_state_arrays);
			// The state position and the number are joined by a pipe, e.g. state 1 and 5551234
			// give "1|5551234", and state 0 with no number gives "0|".
			String triggerValue = String.valueOf(state)+"|"+phoneNumber;

			// The description is the state label at the same index, with " : number" appended only
			// when a number is present.
			itemDescription = arStates[state];
			if (!phoneNumber.isEmpty())
				itemDescription += " : " + phoneNumber;

			// Preparing the result Intent
			Intent resultIntent = new Intent();

			// itemHash and itemUpdate go back as received so the caller can replace the edited
			// item, and itemFields lets loadItem refill the form next time.
			resultIntent.putExtra("requestMode", 1);
			resultIntent.putExtra("requestType", triggerType);
			resultIntent.putExtra("itemTrigger", triggerValue);
			resultIntent.putExtra("itemDescription", itemDescription);
			resultIntent.putExtra("itemHash", itemHash);
			resultIntent.putExtra("itemUpdate", itemUpdate);
			resultIntent.putExtra("itemFields", collectFields());

			// Sending data back and leaving
			setResult(android.app.Activity.RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
}

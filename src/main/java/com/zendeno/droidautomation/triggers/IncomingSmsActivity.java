/*
 * Edits one incoming-SMS trigger, made of a state, an optional sender number typed or picked from
 * contacts, and an optional message text switched on by a checkbox. onCreate binds the views and
 * wires the spinner to setPhoneNoVisible and the checkbox to setMessageVisible. It then restores
 * an existing item through loadItemFields and syncs both rows with the restored values.
 * onValidateButtonClick checks two required-field rules and packs state, number and message into a
 * "state|phone|message" string with a readable description. It returns these together with the
 * collectFields map, which loadItemFields reads back on the next edit.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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

public class IncomingSmsActivity extends AppCompatActivity {
    private EditText phoneNumberField;
    private EditText messageField;
    private Button searchButton;
    private Spinner stateSpinner;
    private CheckBox contentCheckBox;
    private LinearLayout phoneNumberLayout;
    private LinearLayout messageLayout;

    /**
     * Type code for incoming-SMS triggers, returned in each OK result as the requestType extra.
     */
    private final static int requestType = TriggerType.TRIGGER_INCOMING_SMS.typeValue;

    /**
     * Both values come from the launch intent in loadItemFields and are passed back unchanged in
     * the OK result; itemHash is null when the intent carries no hash.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Hiding uses GONE, so the row gives up its space, and it also clears the number so a hidden
     * row contributes an empty phone to the trigger and field map.
     */
    private void setPhoneNoVisible(boolean result) {
        if (result) {
            phoneNumberLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumberLayout.setVisibility(View.GONE);
            phoneNumberField.setText("");
        }
    }

    /**
     * Hiding uses INVISIBLE, so the row keeps its space, and clearing the text means an unchecked
     * box always yields an empty message part.
     */
    private void setMessageVisible(boolean result) {
        if (result) {
            messageLayout.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setVisibility(View.INVISIBLE);
            messageField.setText("");
        }
    }

    /**
     * Restores the widgets only for an update with a non-null hash and a present itemFields map;
     * it reads keys field1 to field4, the keys collectFields writes.
     */
    private void loadItemFields() {
        Intent mIntent = getIntent();

        // Check if this request is an update
        isUpdate = mIntent.getBooleanExtra("itemUpdate", false);

        // Get item hash
        itemHash = mIntent.getStringExtra("itemHash");

        if (isUpdate) {
            // Get item fields
            HashMap<String, String> hMap;

            if (itemHash != null) {
                // Unchecked cast: the extra is expected to be a map of the shape built by
                // collectFields.
                hMap = (HashMap<String, String>) mIntent.getSerializableExtra("itemFields");
                if (hMap != null) {
                    // Trigger fields
                    TextFieldUtils.setValue(stateSpinner, hMap.get("field1"));
                    TextFieldUtils.setValue(phoneNumberField, hMap.get("field2"));
                    TextFieldUtils.setValue(contentCheckBox, hMap.get("field3"));
                    TextFieldUtils.setValue(messageField, hMap.get("field4"));
                }
            }
        }
    }

    /**
     * Records the spinner position as a decimal string, the raw number and message texts, and the
     * checkbox as "true" or "false" from String.valueOf.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> hMap = new HashMap<>();

        // Trigger fields
        hMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        hMap.put("field2", phoneNumberField.getText().toString());
        hMap.put("field3", String.valueOf(contentCheckBox.isChecked()));
        hMap.put("field4", messageField.getText().toString());

        return hMap;
    }

    /**
     * Receives the contact chosen through onPickupContactButtonClick under request code 1; any
     * other code or a non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check that it is the sub-activity we are listening to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The user picked a contact.
                Uri contactUri = data.getData();
                if (contactUri != null) {
                    Cursor cursor = null;
                    try {
                        // Queries the picked phone entry for its number and type; only column 0,
                        // the number, is used.
                        cursor = getContentResolver().query(contactUri, new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);
                        // If the cursor is null or empty, the number field is left untouched.
                        if (cursor != null && cursor.moveToFirst()) {
                            String phoneNo = cursor.getString(0);
                            phoneNumberField.setText(phoneNo);
                            // Moves the caret to the end of the inserted number.
                            phoneNumberField.setSelection(phoneNo.length());
                        }
                    } catch (Exception e) {
                        // Any exception from the query or read is shown as a message about
                        // additional permissions rather than ending the activity.
                        DialogUtils.showMessage(this, getString(R.string.err_device_requires_additional_permissions));
                    } finally {
                        // The finally block closes the cursor after both success and failure.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right transition follows the default back handling, matching cancel and
        // validate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Finishes with RESULT_CANCELED and no data, so the caller receives no fields.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize view layout
        setContentView(R.layout.trigger_incoming_sms);

        // Orientation is read from the shared CoreSettings instance.
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Init Views
        phoneNumberField = (EditText) findViewById(R.id.myPhoneNo);
        messageField = (EditText) findViewById(R.id.myMessage);
        searchButton = (Button) findViewById(R.id.mySearchButton);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        contentCheckBox = (CheckBox) findViewById(R.id.checkBoxSMSContent);
        phoneNumberLayout = (LinearLayout) findViewById(R.id.layout_phone_no);
        messageLayout = (LinearLayout) findViewById(R.id.myLayoutMessage);

        // Provide a listener to the Spinner selector
        stateSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        // Position 0 means no number applies, so the row is hidden and cleared;
                        // any other position shows it. The spinner stays enabled here, so the user
                        // can change the state.
                        if (pos == 0) {
                            setPhoneNoVisible(false);
                        } else {
                            setPhoneNoVisible(true);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Listener
        contentCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> setMessageVisible(isChecked)
        );

        // Update/Create trigger
        loadItemFields();

        // Phone number visibility
        if (stateSpinner.getSelectedItemPosition() == 0) {
            // The restored state position is kept, and the rows are synced directly rather than
            // through the listener callbacks.
            setPhoneNoVisible(false);
        } else {
            setPhoneNoVisible(true);
        }

        // SMS Content
        if (contentCheckBox.isChecked()) {
            // Shows the message row when the restored box is checked; otherwise the row is hidden
            // and its text emptied.
            setMessageVisible(true);
        } else {
            setMessageVisible(false);
        }
    }

    public void onMoreInfoButtonClick(View view) {
        // Picks the French page when the configured locale's language is "fr" and the English one
        // otherwise, then opens it through BaseLauncher.
        String url = getResources().getConfiguration().locale.getLanguage().equals("fr")
                ? "https://www.app-vendor.example/more/wiki/apps/regles-relatives-aux-autorisations-sms-journal-des-appels.html"
                : "https://www.app-vendor.example/en/more/wiki/apps/policies-related-to-sms-call-log-permissions.html";
        BaseLauncher.openUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar navigation icon comes in as android.R.id.home and goes through
            // onBackPressed for the same slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPickupContactButtonClick(View view) {
        // Opens the contacts picker limited to phone entries; the choice arrives in
        // onActivityResult with request code 1.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1 /*requestCode*/);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        int stateValue = stateSpinner.getSelectedItemPosition();
        boolean smsContent = contentCheckBox.isChecked();
        String phoneNo = phoneNumberField.getText().toString();
        String message = messageField.getText().toString();

        // Validate fields
        if (phoneNo.isEmpty() && stateValue != 0) {
            // A non-zero state needs a number; the activity stays open so the user can fill it in.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // Validate fields
        if (message.isEmpty() && smsContent) {
            // A checked content box needs a message; with the box unchecked the message is empty
            // anyway, because hiding the row clears it.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // The state labels are indexed by spinner position, so this array needs an entry for each
        // position.
        String[] policeIncomingSMSState = getResources().getStringArray(R.array.trigger_incoming_sms_state_arrays);

        // Three parts always joined by "|", even when empty; for example state 1, number 555 and
        // message "hi" give "1|555|hi", and state 0 with nothing entered gives "0||".
        String trigger = String.valueOf(stateValue);
        trigger += "|" + phoneNo;
        trigger += "|" + message;
        String triggerResult = policeIncomingSMSState[stateValue];

        if (!phoneNo.isEmpty()) {
            triggerResult += " : " + phoneNo;
        }

        if (!message.isEmpty()) {
            // The message goes on a new line after a localized label, so a full description reads
            // like the state label, " : 555", a line break, the label and " : hi".
            triggerResult += "\n" + getString(R.string.trigger_incoming_sms_content) + " : " + message;
        }

        // The result carries mode 1 and the type code, the trigger and description, the hash and
        // update flag from the launch intent, and the field map that loadItemFields reads later.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("requestMode", 1);
        resultIntent.putExtra("requestType", requestType);
        resultIntent.putExtra("itemTrigger", trigger);
        resultIntent.putExtra("itemDescription", triggerResult);
        resultIntent.putExtra("itemHash", itemHash);
        resultIntent.putExtra("itemUpdate", isUpdate);
        resultIntent.putExtra("itemFields", collectFields());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

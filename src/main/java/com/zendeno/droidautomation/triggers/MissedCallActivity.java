/*
 * Edits one missed-call trigger: the user types or picks a phone number, and the result goes back
 * to the launching activity as intent extras. onCreate binds the views and restores an earlier
 * item through loadItemFields. It then resets the state spinner to position 0 and locks it, and
 * setPhoneNoVisible shows or hides the number row for that position. Validation packs state and
 * number into a "state|phone" trigger and a readable description. These are returned with the
 * collectFields map, which loadItemFields reads on the next edit of the same item.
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

public class MissedCallActivity extends AppCompatActivity {
    private EditText phoneNumberField;
    private Button searchButton;
    private Spinner stateSpinner;
    private LinearLayout phoneNumberLayout;

    /**
     * Type code for missed-call triggers, sent in each OK result as the requestType extra.
     */
    private final static int requestType = TriggerType.TRIGGER_MISSED_CALL.typeValue;

    /**
     * Taken from the launch intent by loadItemFields and returned unchanged in the OK result;
     * itemHash remains null when the intent has no hash extra.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Hiding sets INVISIBLE, keeping the row's space, and empties the field so the hidden row
     * yields an empty number in the trigger and field map.
     */
    private void setPhoneNoVisible(boolean result) {
        if (result) {
            phoneNumberLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumberLayout.setVisibility(View.INVISIBLE);
            phoneNumberField.setText("");
        }
    }

    /**
     * Restores the spinner from key field1 and the number from field2, the keys collectFields
     * writes, but only for an update whose hash and itemFields map are both present.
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
                // Unchecked cast: the extra is expected to be a map of the shape collectFields
                // builds.
                hMap = (HashMap<String, String>) mIntent.getSerializableExtra("itemFields");
                if (hMap != null) {
                    // Trigger fields
                    TextFieldUtils.setValue(stateSpinner, hMap.get("field1"));
                    TextFieldUtils.setValue(phoneNumberField, hMap.get("field2"));
                }
            }
        }
    }

    /**
     * The spinner position is stored as a decimal string such as "0" next to the raw number text,
     * which is empty when the row is hidden.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> hMap = new HashMap<>();

        // Trigger fields
        hMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        hMap.put("field2", phoneNumberField.getText().toString());

        return hMap;
    }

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
                        // Requests the number and type columns of the picked phone entry; only
                        // column 0, the number, is read.
                        cursor = getContentResolver().query(contactUri, new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);
                        // A null or empty cursor leaves the number field as it was.
                        if (cursor != null && cursor.moveToFirst()) {
                            String phoneNo = cursor.getString(0);
                            phoneNumberField.setText(phoneNo);
                            // Places the caret after the inserted number.
                            phoneNumberField.setSelection(phoneNo.length());
                        }
                    } catch (Exception e) {
                        // Any exception from the query or read becomes a message about additional
                        // permissions, and the screen stays open.
                        DialogUtils.showMessage(this, getString(R.string.err_device_requires_additional_permissions));
                    } finally {
                        // The finally block closes the cursor after success or failure.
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
        // The slide-right animation is applied after the default back handling, as for cancel and
        // validate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // RESULT_CANCELED with no data means the caller gets none of the entered values.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize view layout
        setContentView(R.layout.trigger_missed_call);

        // The orientation value is read from the shared CoreSettings instance.
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Init Views
        phoneNumberField = (EditText) findViewById(R.id.myPhoneNo);
        searchButton = (Button) findViewById(R.id.mySearchButton);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        phoneNumberLayout = (LinearLayout) findViewById(R.id.layout_phone_no);

        // Provide a listener to the Spinner selector
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides and empties the number row; any other position shows it.
                if (position == 0) {
                    setPhoneNoVisible(false);
                } else {
                    setPhoneNoVisible(true);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Update/Create trigger
        loadItemFields();

        // Disable state choice
        stateSpinner.setSelection(0);
        // Because this follows loadItemFields, any restored position is overwritten with 0 and the
        // user cannot change it, so the check below hides and empties the number row.
        stateSpinner.setEnabled(false);

        // Applies the visibility immediately instead of waiting for the selection listener's
        // callback.
        if (stateSpinner.getSelectedItemPosition() == 0) {
            setPhoneNoVisible(false);
        } else {
            setPhoneNoVisible(true);
        }
    }

    public void onMoreInfoButtonClick(View view) {
        // Chooses the French page when the configured locale's language is "fr" and the English
        // page otherwise, then opens it through BaseLauncher.
        String url = getResources().getConfiguration().locale.getLanguage().equals("fr")
                ? "https://www.app-vendor.example/more/wiki/apps/regles-relatives-aux-autorisations-sms-journal-des-appels.html"
                : "https://www.app-vendor.example/en/more/wiki/apps/policies-related-to-sms-call-log-permissions.html";
        BaseLauncher.openUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar navigation icon arrives as android.R.id.home and is sent through
            // onBackPressed for the same slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPickupContactButtonClick(View view) {
        // Opens the contacts picker limited to phone entries; the chosen entry comes back in
        // onActivityResult with request code 1.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 1 /*requestCode*/);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        int stateValue = stateSpinner.getSelectedItemPosition();
        String phoneNo = phoneNumberField.getText().toString();

        // The only rejected case is an empty number with a non-zero state; for example state 0 and
        // "" pass and give the trigger "0|".
        if (!(phoneNo.isEmpty() && stateValue != 0)) {
            String[] policeMissedCallState = getResources().getStringArray(R.array.trigger_missed_call_state_arrays);

            String triggerState = String.valueOf(stateValue);
            // For example position 2 and number 555 give "2|555".
            String trigger = triggerState + "|" + phoneNo;
            // Uses the label at the state's index in the missed-call array, so the array needs an
            // entry for each spinner position.
            String triggerResult = policeMissedCallState[stateValue];

            if (!phoneNo.isEmpty()) {
                triggerResult += " : " + phoneNo;
            }

            // The result carries mode 1, the type code, trigger, description, hash and update
            // flag, and the field map that loadItemFields reads on a later edit.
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

        } else {
            // Reached only for a non-zero state with no number; the activity stays open.
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }
    }
}

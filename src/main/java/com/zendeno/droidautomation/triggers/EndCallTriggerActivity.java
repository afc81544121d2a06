/*
 * Sets up the end-call trigger from a state spinner and an optional phone number, typed or taken
 * from a contact picked through the system picker. In onCreate the views are bound and restoreItem
 * refills them for an edit. The spinner is then forced to position 0 and disabled, so
 * setInputVisible hides the phone row and clears its text. onActivityResult copies the first
 * number of a picked contact into the field, and onMoreInfoButtonClick opens a help page in French
 * or English. Validate returns the pipe-joined state and number, a description and a field map in
 * a RESULT_OK intent.
 */
package com.zendeno.droidautomation.triggers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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

public class EndCallTriggerActivity extends AppCompatActivity {

    // ----------------------------------
    // Class elements
    // ----------------------------------

    private static final int triggerType = TriggerType.TRIGGER_END_CALL.typeValue;

    // ----------------------------------
    // Local elements
    // ----------------------------------

    private LinearLayout phoneNumberLayout;

    private Button searchButton;

    private EditText phoneNumberField;
    private Spinner stateSpinner;

    private boolean isItemUpdate = false;
    private String itemHash = null;

    // ----------------------------------
    // Private methods
    // ----------------------------------

    private void setInputVisible(boolean truth) {
        if (truth) {
            // Show
            this.phoneNumberLayout.setVisibility(View.VISIBLE);
        } else {
            // Hide
            this.phoneNumberLayout.setVisibility(View.INVISIBLE);

            // Reset text
            this.phoneNumberField.setText("");
        }
    }

    private void restoreItem() {
        Intent intent = getIntent();

        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Restores only for an edit carrying a hash; field1 is the spinner position and field2 the
        // number, the keys buildFieldMap writes. onCreate afterwards pins the spinner to 0, which
        // clears the restored number.
        if (isItemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked") HashMap<String, String> fields = (HashMap<String, String>)
                    intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
                TextFieldUtils.setValue(phoneNumberField, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildFieldMap() {
        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fieldMap.put("field2", phoneNumberField.getText().toString());
        return fieldMap;
    }

    // ----------------------------------
    // Overridden methods
    // ----------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 1, the contact pick started in onPickupContactButtonClick, is handled.
        // A cancelled pick or a null data URI leaves the field as it is.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uriContact = intent.getData();

                    if (uriContact != null) {
                        Cursor cursorContacts = null;
                        try {
                            // Query contact info
                            cursorContacts = getContentResolver().query(uriContact, new String[]{Phone.NUMBER, Phone.TYPE}, null, null, null);

                            if (cursorContacts != null && cursorContacts.moveToFirst()) {
                                // Get only first phone number
                                String contactNumber = cursorContacts.getString(0);

                                phoneNumberField.setText(contactNumber);
                                phoneNumberField.setSelection(contactNumber.length());
                            }

                        } catch (Exception e) {
                            // Any failure of the query or read, such as a missing contacts
                            // permission, is reported as needing extra permissions; finally still
                            // closes the cursor.
                            DialogUtils.showDialog(this, getString(R.string.err_device_requires_additional_permissions));
                        } finally {
                            if (cursorContacts != null) {
                                cursorContacts.close();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super finishes the activity so the slide-right exit applies.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.trigger_end_call);

        // Load settings
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Customize toolbar
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get objects
        this.phoneNumberField = findViewById(R.id.myPhoneNo);
        this.searchButton = findViewById(R.id.mySearchButton);
        this.stateSpinner = findViewById(R.id.state_spinner);
        // All views are bound before the listener and restoreItem use them.
        this.phoneNumberLayout = findViewById(R.id.layout_phone_no);

        // Events listeners
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 hides and clears the phone input; any other position shows it.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    setInputVisible(false);
                } else {
                    setInputVisible(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restore previous item
        restoreItem();

        // Force spinner
        stateSpinner.setSelection(0);
        stateSpinner.setEnabled(false);

        int selectedItem = stateSpinner.getSelectedItemPosition();
        if (selectedItem == 0) {
            setInputVisible(false);
        } else {
            setInputVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar arrow, handled as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ----------------------------------
    // Events method
    // ----------------------------------

    public void onCancelButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onMoreInfoButtonClick(View view) {
        // Set help
        String language = getResources().getConfiguration().locale.getLanguage();
        // Only the language code fr picks the French help page; every other language gets the
        // English one, opened through BaseLauncher.
        boolean isFrench = language.equals("fr");
        String helpUrl = isFrench
                ? "https://www.vendor.example/more/wiki/apps/regles-relatives-aux-autorisations-sms-journal-des-appels.html" :
                "https://www.vendor.example/en/more/wiki/apps/policies-related-to-sms-call-log-permissions.html";
        BaseLauncher.openUrl(helpUrl);
    }

    public void onPickupContactButtonClick(View view) {
        // Pickup contact
        Intent intentPickUpContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intentPickUpContact.setType(Phone.CONTENT_TYPE);
        startActivityForResult(intentPickUpContact, 1);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        int selectedState = stateSpinner.getSelectedItemPosition();
        String phoneValue = phoneNumberField.getText().toString();

        // Check fields
        if (phoneValue.isEmpty() && selectedState != 0) {
            DialogUtils.showDialog(EndCallTriggerActivity.this,
                    getString(R.string.err_some_fields_are_empty));
        } else {
            String[] triggersState = getResources().getStringArray(R.array.trigger_end_call_state_arrays);

            // Build result
            String triggerValue = String.valueOf(selectedState) + "|" + phoneValue;
            String triggerDescription = triggersState[selectedState];

            if (!phoneValue.isEmpty()) {
                triggerDescription += " : " + phoneValue;
            }

            Intent returnIntent = new Intent();
            // requestMode is fixed at 1. itemHash and isItemUpdate echo what the launching intent
            // carried, and the field map matches the keys restoreItem reads.
            returnIntent.putExtra("requestMode", 1);
            returnIntent.putExtra("requestType", EndCallTriggerActivity.triggerType);
            returnIntent.putExtra("itemTrigger", triggerValue);
            returnIntent.putExtra("itemDescription", triggerDescription);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isItemUpdate);
            returnIntent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

}

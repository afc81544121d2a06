/*
 * Lets the user rename an automation profile. The current name arrives as the
 * "DroidAutomationProfileName" extra and is shown in an editable field. On validation, a changed,
 * non-empty name goes back to the caller with RESULT_OK plus fixed requestMode and requestType
 * extras. Cancel, back and the toolbar home button all close the screen with the same slide-right
 * transition. onStart must run before validation, because it binds the input field that
 * onValidateButtonClick reads.
 */
package com.zendeno.droidautomation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;

public class RenameAutomationProfileActivity extends AppCompatActivity {

    // Views
    private EditText profileNameInput;
    /**
     * Holds the name read from the intent; validation reads the field's current text instead,
     * through a local variable of the same name.
     */
    private String profileName;
    /**
     * Stays null when the intent carries no name, and equals(null) is false, so in that case any
     * non-empty input counts as a change.
     */
    private String originalProfileName;

    private void loadProfileName() {
        // Get Intent parameters
        Intent intent = getIntent();
        // Read again on every onStart, so returning to this screen resets the field to the
        // incoming name.
        profileName = intent.getStringExtra("DroidAutomationProfileName");

        if (profileName != null) {
            originalProfileName = profileName;
            profileNameInput.setText(profileName);
            // Puts the cursor after the last character so typing appends to the name.
            profileNameInput.setSelection(profileName.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_automation_profiles);
        setRequestedOrientation(com.zendeno.libs.core.CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Configure ToolBar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.my_awesome_toolbar);
        // Set back button
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Add a nice animation :) Just simulate the Back Button Behavior
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        profileNameInput = (EditText) findViewById(R.id.myFavoriteTitle);
        loadProfileName();
    }

    public void onValidateButtonClick(View view) {
        String profileName = profileNameInput.getText().toString();
        int errorMsgId;

        // Only a zero-length string is rejected; a name made of spaces passes.
        if (!profileName.isEmpty()) {
            // The comparison is exact and case-sensitive: renaming "Home" to "home" is accepted,
            // while "Home" to "Home" shows the same-name error.
            if (!profileName.equals(originalProfileName)) {
                // OK valid string
                Intent viewIntent = new Intent();
                viewIntent.putExtra("DroidAutomationProfileName", profileName);
                viewIntent.putExtra("requestMode", 3);
                viewIntent.putExtra("requestType", 2);
                setResult(RESULT_OK, viewIntent);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                return;
            } else {
                // Same string
                errorMsgId = R.string.err_text_is_same;
            }
        } else {
            // Empty string
            errorMsgId = R.string.err_text_is_empty;
        }

        DialogUtils.showMessage(this, getString(errorMsgId));
    }
}

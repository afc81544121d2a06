package com.zendeno.droidautomation.triggers;

import android.app.Activity;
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

/**
 * Editor for the face detection trigger. The trigger value is the selected spinner position, not
 * its label.
 */
public class TriggerFaceDetectionActivity extends AppCompatActivity {

    private final static int requestType = TriggerType.TRIGGER_FACE_DETECTION.typeValue;

    private Spinner stateSpinner;
    private boolean updateMode = false;
    private String itemHash = null;

    /**
     * Load data from Intent and display data in view (used in Update Mode)
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        updateMode = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // The spinner is restored only in update mode with an itemHash present. Otherwise it keeps
        // its layout default.
        if (updateMode && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> valueFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (valueFields != null) {
                // "field1" holds the position as a decimal string, for example "0". It must match
                // the key written by collectFields.
                TextFieldUtils.setValue(stateSpinner, valueFields.get("field1"));
            }
        }
    }

    /**
     * Collect all fields value and return an HashMap
     * @return An HashMap with all fields value
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> map = new HashMap<>();
        // Saved as a position, so reordering the spinner entries changes the meaning of stored
        // items.
        map.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return map;
    }



    //
    // Mode: Back Button pressed then apply animation
    //
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //
    // onClick: Cancel button
    //
    public void onCancelButtonClick(View v) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //
    // onCreate
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout file
        setContentView(R.layout.trigger_face_detection);
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));
        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);
        // Init things
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // Load data from intent
        loadFromIntent();
    }

    //
    // Mode: Toolbar Back button
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow goes through onBackPressed to reuse its exit animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    //
    // onClick: Validate button
    //
    public void onValidateButtonClick(View v) {
        // A position of 1 becomes "1".
        String state_str = String.valueOf(stateSpinner.getSelectedItemPosition());

        if (!state_str.isEmpty()) {
            // Validate, send result back
            Intent intent = new Intent();
            intent.putExtra("requestMode", 1);
            intent.putExtra("requestType", requestType);
            intent.putExtra("itemTrigger", state_str);
            // The description comes from trigger_face_state_arrays, not trigger_state_arrays. Its
            // order must match this spinner's entries.
            intent.putExtra("itemDescription", getResources().getStringArray(R.array.trigger_face_state_arrays)[stateSpinner.getSelectedItemPosition()]);
            intent.putExtra("itemHash", itemHash);
            intent.putExtra("itemUpdate", updateMode);
            intent.putExtra("itemFields", collectFields());
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            // Error
            DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_incorrect));
        }
    }
}

/*
 * Lets the user pick a desk-dock state from one spinner and returns it as the trigger. onCreate
 * binds the spinner, then restoreItem reselects the stored position for an edit. Validate returns
 * the position, its trigger_state_arrays label and a field map in a RESULT_OK intent, while cancel
 * returns RESULT_CANCELED with no data. isItemUpdate and itemHash are read from the launching
 * intent and sent back unchanged.
 */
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

public class DeskDockStateTriggerActivity extends AppCompatActivity {

    // ----------------------------------
    // Class elements
    // ----------------------------------

    private static final int triggerType = TriggerType.TRIGGER_DESK_DOCK_STATE.typeValue;

    // ----------------------------------
    // Local elements
    // ----------------------------------

    private Spinner stateSpinner;

    private boolean isItemUpdate = false;
    private String itemHash = null;

    // ----------------------------------
    // Private methods
    // ----------------------------------

    private void restoreItem() {
        Intent intent = getIntent();

        isItemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // The stored position is restored only for an edit with a hash; field1 is the key
        // buildFieldMap writes.
        if (isItemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked") HashMap<String, String> fields = (HashMap<String, String>)
                    intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> buildFieldMap() {
        HashMap<String, String> fieldMap = new HashMap<>();
        // The position is kept as a decimal string, e.g. "0".
        fieldMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fieldMap;
    }

    // ----------------------------------
    // Overridden methods
    // ----------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation must follow the finish started by super to replace the default exit
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.trigger_desk_dock_state);

        // Load settings
        setRequestedOrientation(CoreSettings.getInstance().getDefaultStatus(getApplicationContext()));

        // Customize toolbar
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Get objects
        this.stateSpinner = findViewById(R.id.state_spinner);

        // Restore previous item
        restoreItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The navigation arrow, reported as android.R.id.home, takes the back path.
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

    public void onValidateButtonClick(View view) {
        // The trigger value is the spinner position as text, e.g. position 2 gives "2".
        String state = String.valueOf(stateSpinner.getSelectedItemPosition());
        if (state.isEmpty()) {
            DialogUtils.showDialog(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 1);
            returnIntent.putExtra("requestType", DeskDockStateTriggerActivity.triggerType);
            returnIntent.putExtra("itemTrigger", state);
            // The label comes from trigger_state_arrays at the same index, the array the car-dock
            // screen also uses, so its order has to follow the spinner.
            returnIntent.putExtra("itemDescription",
                    getResources().getStringArray(R.array.trigger_state_arrays)[stateSpinner.getSelectedItemPosition()]);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isItemUpdate);
            returnIntent.putExtra("itemFields", buildFieldMap());

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

}

/*
 * Shared screen for coordinate tasks: the user types a latitude and longitude or picks them on an
 * external map, and validate checks both before handing them to the subclass's buildTask. onCreate
 * binds the two fields and then loadItem restores saved text. onActivityResult copies a picked
 * point back into the fields. The hash and update flag read at load are sent back unchanged in the
 * result, alongside field1 and field2, so a later edit can restore the typed text exactly.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;

import java.util.HashMap;

/**
 * Base of the task editors made of a latitude (R.id.myLat) and a longitude (R.id.myLng), typed or
 * picked on the map. The subclass builds the task value from both; field1 and field2 keep them.
 */
public abstract class TaskLocationActivity extends BasePermissionActivity {

    // Task type of the subclass
    private final int taskType;

    // Views
    private EditText latField;
    private EditText lngField;

    // Extras values
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * taskType feeds the permission warning and the result's requestType.
     */
    protected TaskLocationActivity(int taskType) {
        this.taskType = taskType;
    }

    /**
     * Value the runner parses for the checked coordinates.
     */
    protected abstract String buildTask(String lat, String lng);

    private void loadItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Only an existing item with a hash has saved fields to restore
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(latField, fields.get("field1"));
                TextFieldUtils.setValue(lngField, fields.get("field2"));
            }
        }
    }

    private HashMap<String, String> buildFields() {
        HashMap<String, String> fields = new HashMap<>();
        // Stored as typed and not reparsed, so "48.8500" comes back as "48.8500".
        fields.put("field1", latField.getText().toString());
        fields.put("field2", lngField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used by onSelectGPSLocationClick
        if (requestCode == 1 && resultCode == RESULT_OK && data != null
                && data.hasExtra("GPSLocationLat") && data.hasExtra("GPSLocationLng")) {
            // String.valueOf(double) gives Java's shortest form, e.g. 48.85 stays "48.85", while
            // values below 0.001 come out in E notation.
            String lat = String.valueOf(data.getDoubleExtra("GPSLocationLat", 0));
            String lng = String.valueOf(data.getDoubleExtra("GPSLocationLng", 0));
            latField.setText(lat);
            // Puts the caret at the end of the new text.
            latField.setSelection(lat.length());
            lngField.setText(lng);
            lngField.setSelection(lng.length());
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
        setContentView(R.layout.task_location);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        latField = (EditText) findViewById(R.id.myLat);
        lngField = (EditText) findViewById(R.id.myLng);

        // Load existing item (if exists)
        loadItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(taskType);
    }

    /**
     * Opens the map picker, centred on the typed coordinates when both are valid.
     */
    public void onSelectGPSLocationClick(View view) {
        Intent intent = new Intent();
        intent.setAction("com.zendeno.droidautomation.SELECT_GPS_LOCATION");
        String lat = latField.getText().toString();
        String lng = lngField.getText().toString();
        // Both must pass before either is sent, so no coordinates go with the request when one is
        // invalid.
        if (CoordinateValidator.isValidLatitude(lat) && CoordinateValidator.isValidLongitude(lng)) {
            intent.putExtra("GPSLocationLat", Double.valueOf(lat));
            intent.putExtra("GPSLocationLng", Double.valueOf(lng));
        }
        try {
            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            // Catches a start failure such as no app handling the action.
            DialogUtils.showMessage(this, getString(R.string.error));
        }
    }

    /**
     * Empty or out-of-range coordinates only show a message; the screen stays open.
     */
    public void onValidateButtonClick(View view) {
        String lat = latField.getText().toString();
        String lng = lngField.getText().toString();

        // Empty fields are checked first so they get their own message rather than the
        // incorrect-value one.
        if (lat.isEmpty() || lng.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        } else if (!CoordinateValidator.isValidLatitude(lat) || !CoordinateValidator.isValidLongitude(lng)) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", taskType);
            // lat and lng reach buildTask as the typed text, unchanged.
            returnIntent.putExtra("itemTask", buildTask(lat, lng));
            // E.g. "48.85, 2.35".
            returnIntent.putExtra("itemDescription", lat + ", " + lng);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isUpdate);
            returnIntent.putExtra("itemFields", buildFields());

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

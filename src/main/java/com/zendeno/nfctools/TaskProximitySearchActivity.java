/*
 * Collects a latitude, a longitude and a search text and returns them as one task item. The
 * coordinates are typed or come from a map screen started by action (request code 1), and
 * variables can be inserted into the query through ChooseVarsActivity (request code 2);
 * onActivityResult routes both answers by request code. loadItem restores the three fields when
 * the launching intent marks an update with a hash, and buildFields saves them under the same
 * keys. onValidateButtonClick checks for empty fields, then coordinate validity and the absence of
 * the separator, before finishing with the result.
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
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the proximity search task: a place (latitude and longitude, typed or picked on the
 * map) and what to search around it. The task string is "lat|lng|query" with exactly three parts;
 * field1 and field2 keep the coordinates, field3 the query.
 */
public class TaskProximitySearchActivity extends BasePermissionActivity {

    /**
     * Constant task type id, sent as requestType and used for the permission warning.
     */
    private static final int taskType = TaskType.TASK_MISC_GEO_SEARCH.id;

    // Views
    private EditText latField;
    private EditText lngField;
    private EditText queryField;

    // Extras values
    private boolean isUpdate = false;
    /**
     * Stays null for a new item and is returned exactly as received.
     */
    private String itemHash = null;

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
                TextFieldUtils.setValue(queryField, fields.get("field3"));
            }
        }
    }

    /**
     * Saves the raw texts rather than the joined task string, so each field can be refilled
     * separately on the next edit.
     */
    private HashMap<String, String> buildFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", latField.getText().toString());
        fields.put("field2", lngField.getText().toString());
        fields.put("field3", queryField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // Request code 1 is the map picker, 2 ChooseVarsActivity (query field)
        if (requestCode == 1 && data.hasExtra("GPSLocationLat") && data.hasExtra("GPSLocationLng")) {
            // Both extras were checked as present, so the default 0 is not used here; e.g. 48.8584
            // becomes the text "48.8584".
            String lat = String.valueOf(data.getDoubleExtra("GPSLocationLat", 0));
            String lng = String.valueOf(data.getDoubleExtra("GPSLocationLng", 0));
            latField.setText(lat);
            // Each cursor goes to the end of its new text.
            latField.setSelection(lat.length());
            lngField.setText(lng);
            lngField.setSelection(lng.length());
        } else if (requestCode == 2 && "field3".equals(data.getStringExtra("kTargetField"))) {
            String value = data.getStringExtra("kResultValue");
            if (value != null && !value.isEmpty()) {
                // The cursor position recorded when the chooser opened comes back in
                // kSelectionField, falling back to -1 when absent.
                HttpPostTaskActivity.insertValue(queryField, value, data.getIntExtra("kSelectionField", -1));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right, the reverse of the left slide used when a picker opens.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // A cancelled result carries no data, so the caller receives no item.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_proximity_search);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        latField = (EditText) findViewById(R.id.myLat);
        lngField = (EditText) findViewById(R.id.myLng);
        queryField = (EditText) findViewById(R.id.myKeyword);

        // Runs after the three fields are bound, since it writes into them.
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
        // Checked on every resume, including returns from the map and variable pickers.
        showPermissionWarning(taskType);
    }

    /**
     * Opens the map picker, centred on the typed coordinates when both are valid.
     */
    public void onSelectGPSLocationClick(View view) {
        Intent intent = new Intent();
        // Implicit intent found by action, so when no app handles it startActivityForResult throws
        // and the catch below reports it.
        intent.setAction("com.zendeno.droidautomation.SELECT_GPS_LOCATION");
        String lat = latField.getText().toString();
        String lng = lngField.getText().toString();
        // The picker gets a start point only when both texts pass the validator; otherwise it
        // opens with no coordinate extras.
        if (CoordinateValidator.isValidLatitude(lat) && CoordinateValidator.isValidLongitude(lng)) {
            intent.putExtra("GPSLocationLat", Double.valueOf(lat));
            intent.putExtra("GPSLocationLng", Double.valueOf(lng));
        }
        try {
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field3");
        // The cursor position travels to ChooseVarsActivity and back in kSelectionField, so
        // onActivityResult inserts the variable at that spot.
        intent.putExtra("kSelectionField", queryField.getSelectionStart());
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View view) {
        String lat = latField.getText().toString();
        String lng = lngField.getText().toString();
        String query = queryField.getText().toString();

        // Empty fields are checked first, so an empty coordinate gets the empty-fields message
        // rather than the incorrect-fields one.
        if (lat.isEmpty() || lng.isEmpty() || query.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        } else if (!CoordinateValidator.isValidLatitude(lat) || !CoordinateValidator.isValidLongitude(lng) || query.contains("|")) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", taskType);
            // E.g. 48.85, 2.35 and "cafe" give "48.85|2.35|cafe".
            returnIntent.putExtra("itemTask", lat + "|" + lng + "|" + query);
            // E.g. "cafe" on the first line and "48.85, 2.35" on the second.
            returnIntent.putExtra("itemDescription", query + "\n" + lat + ", " + lng);
            returnIntent.putExtra("itemHash", itemHash);
            returnIntent.putExtra("itemUpdate", isUpdate);
            returnIntent.putExtra("itemFields", buildFields());

            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

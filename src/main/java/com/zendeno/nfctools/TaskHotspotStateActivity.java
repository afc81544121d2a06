/*
 * Lets the user choose a Wi-Fi hotspot state from a spinner and returns the choice to the calling
 * screen as an activity result. onCreate binds the spinner and reveals a warning text and help
 * button on Android 8.0 and later. It then calls loadItemData, which reselects a saved entry when
 * an existing item is being edited. The help button opens a web page chosen by the device
 * language. On validation, the selected position becomes the task value and indexes the
 * state_arrays resource for the description. Cancel and back finish without data, all with the
 * same slide-right transition.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskHotspotStateActivity extends BasePermissionActivity {

    private static final int requestType = TaskType.TASK_HOTSPOT_STATE.id;

    private Spinner stateSpinner;
    /**
     * The warning views keep the visibility set in the layout unless onCreate reveals them on
     * Android 8.0 and later.
     */
    private TextView warningText;
    private Button warningButton;

    private boolean isUpdate = false;
    private String itemHash = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadItemData(){
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate",false);
        itemHash = intent.getStringExtra("itemHash");

        // Restoring runs only for an update that carries a hash. Otherwise the spinner keeps its
        // layout default.
        if(isUpdate && itemHash != null){
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if(fields != null) {
                // field1 holds the row position as text, as written by buildItemFields, so the
                // same row is reselected.
                TextFieldUtils.setValue(this.stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String,String> buildItemFields(){
        HashMap<String,String> fields = new HashMap<>();
        // Stores the position, e.g. "0" for the first row, so the restore can select by index.
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        return fields;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Slides the closing screen out to the right, matching cancel and validate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("UnusedParameters")
    public void onCancelButtonClick(View view){
        // No result intent is attached, so the caller receives no item data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_hotspot_state);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Must be bound before loadItemData at the end of onCreate, which sets its selection.
        this.stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        warningText = (TextView) findViewById(R.id.warning_bug);
        warningButton = (Button) findViewById(R.id.warning_button);

        // The null check lets a layout without the warning text skip this block entirely. When the
        // text exists, the button is revealed together with it.
        if(warningText != null) {
            // Show the hotspot warning on Android 8.0 and later
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                warningText.setVisibility(View.VISIBLE);
                warningButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs last, after every view it touches has been looked up.
        loadItemData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow takes the same path as the hardware back key.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onHelpButtonClick(View view){

        // Only the language part of the locale is compared. Any French region, e.g. fr-CA, gets
        // the French page, and every other language gets the English one.
        String langCode = this.getResources().getConfiguration().locale.getLanguage();

        String helpUrl;
        if(langCode.equals("fr")) {
            helpUrl = "https://www.vendor.example/more/wiki/apps/a-propos-du-probleme-du-hotspot-wi-fi.html";
        } else {
            helpUrl = "https://www.vendor.example/en/more/wiki/apps/about-wi-fi-hotspot-problem.html";
        }

        // The chosen page address is passed to BaseLauncher.openUrl, which opens it.
        BaseLauncher.openUrl(helpUrl);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume for the hotspot task type.
        showPermissionWarning(requestType);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onValidateButtonClick(View view) {

        // The position becomes the task value, e.g. "2" for the third row, and is reused below as
        // the index into state_arrays.
        String fieldValue = String.valueOf(stateSpinner.getSelectedItemPosition());

        if( (!fieldValue.isEmpty())) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", requestType);
            resultIntent.putExtra("itemTask", fieldValue);
            // The label is read at the spinner's index, so state_arrays must list states in the
            // spinner's order.
            resultIntent.putExtra("itemDescription", this.getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            // The hash and update flag are sent back as loadItemData read them from the launch
            // intent.
            resultIntent.putExtra("itemHash",itemHash);
            resultIntent.putExtra("itemUpdate",isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

            return;
        }

        DialogUtils.showMessage(TaskHotspotStateActivity.this, getString(R.string.err_incorrect_url));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

}

/////////////////////////////////////////////////////////////////////////////////////////////////
// EOF

/*
 * Lets the user choose a GPS state from a spinner and returns the choice to the calling screen as
 * an activity result. onCreate binds the spinner, then loadItemData reselects a saved entry when
 * an existing item is being edited. On validation, the selected position becomes the task value,
 * and the label at that index in the state_arrays resource becomes the description. The position
 * is also stored under "field1" so the item can be restored later. Cancel and back finish without
 * data, and every exit uses the same slide-right transition.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskGPSStateActivity extends BasePermissionActivity {

    private static final int requestType = TaskType.TASK_GPS_MODE.id;

    /**
     * Its selected position is the only input. The task value, description and saved fields are
     * all derived from it.
     */
    private Spinner stateSpinner;

    private boolean isUpdate = false;
    private String itemHash = null;

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadItemData(){
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate",false);
        itemHash = intent.getStringExtra("itemHash");

        // Restoring runs only for an update that carries a hash. Otherwise the spinner keeps the
        // selection the layout gives it.
        if(isUpdate && itemHash != null){
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if(fields != null) {
                // field1 holds the position as text, as buildItemFields writes it, so the restore
                // reselects the same row by index.
                TextFieldUtils.setValue(this.stateSpinner, fields.get("field1"));
            }
        }
    }

    private HashMap<String,String> buildItemFields(){
        HashMap<String,String> fields = new HashMap<>();
        // The position is saved as text, e.g. the second row gives "1".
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

        setContentView(R.layout.task_gps_state);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Must be bound before loadItemData below, which sets its selection.
        this.stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        loadItemData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow takes the same path as the hardware back key, including
                // the slide animation.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, so the permission warning for the GPS task is re-evaluated
        // whenever the screen returns to the foreground.
        showPermissionWarning(requestType);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void onValidateButtonClick(View view) {

        String fieldValue = String.valueOf(stateSpinner.getSelectedItemPosition());

        if( (!fieldValue.isEmpty())) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", requestType);
            resultIntent.putExtra("itemTask", fieldValue);
            // The label is read at the spinner's index, e.g. position 1 gives state_arrays[1]. The
            // array must therefore list states in the same order as the spinner.
            resultIntent.putExtra("itemDescription", this.getResources().getStringArray(R.array.state_arrays)[stateSpinner.getSelectedItemPosition()]);
            // The hash and update flag go back as loadItemData read them. For a new item they are
            // null and false.
            resultIntent.putExtra("itemHash",itemHash);
            resultIntent.putExtra("itemUpdate",isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

            return;
        }

        DialogUtils.showMessage(TaskGPSStateActivity.this, getString(R.string.err_some_fields_are_incorrect));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

}

/////////////////////////////////////////////////////////////////////////////////////////////////
// EOF

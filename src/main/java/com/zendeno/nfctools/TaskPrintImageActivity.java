/*
 * Edits a print-image task made of an image path and three spinner choices, then returns it to the
 * screen that launched it. onCreate looks up the controls before loadItemFields, which in update
 * mode restores them from the itemFields map written earlier by buildFields. The path can be typed
 * or picked through an external file manager started with request code 1 and read back in
 * onActivityResult. On validate, buildTaskSummary, buildDescription and buildFields each read the
 * current controls, and their outputs go into a RESULT_OK intent with the task type, hash and
 * update flag.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class TaskPrintImageActivity extends BasePermissionActivity {

    // Constants
    private static final int taskType = TaskType.TASK_SCREEN_PRINT_IMAGE.id;

    // Fields
    private EditText imagePathInput;
    /**
     * For each of the three spinners the selected position, not its text, is what gets saved and
     * summarized.
     */
    private Spinner colorModeSpinner;
    private Spinner scaleModeSpinner;
    private Spinner orientationSpinner;
    private boolean isUpdate = false;
    /**
     * Taken from the launching intent and returned as is; when null, no prefill happens even in
     * update mode.
     */
    private String itemHash = null;


    // Methods
    private void loadItemFields() {
        // Prefill needs both the update flag and a non-null hash; field1 holds the path and field2
        // to field4 the color, scale and orientation values written by buildFields, so these keys
        // must stay in step with it.
        Intent intent = getIntent();

        // Update ?
        isUpdate = intent.getBooleanExtra("itemUpdate", false);

        // Task hash
        itemHash = intent.getStringExtra("itemHash");

        if(isUpdate && itemHash != null) {
            // Update mode
            @SuppressWarnings("unchecked")
            HashMap<String,String> fieldsValues = (HashMap<String,String>)intent.getSerializableExtra("itemFields");

            if(fieldsValues != null) {
                // Parse fields
                TextFieldUtils.setValue(this.imagePathInput, fieldsValues.get("field1"));
                TextFieldUtils.setValue(this.colorModeSpinner, fieldsValues.get("field2"));
                TextFieldUtils.setValue(this.scaleModeSpinner, fieldsValues.get("field3"));
                TextFieldUtils.setValue(this.orientationSpinner, fieldsValues.get("field4"));
            }

        }
    }


    private HashMap<String,String> buildFields() {
        HashMap<String,String> result = new HashMap<>();

        result.put("field1", this.imagePathInput.getText().toString());
        // Spinner choices are stored as zero-based positions turned into strings, e.g. the third
        // entry becomes "2".
        result.put("field2", String.valueOf(this.colorModeSpinner.getSelectedItemPosition()));
        result.put("field3", String.valueOf(this.scaleModeSpinner.getSelectedItemPosition()));
        result.put("field4", String.valueOf(this.orientationSpinner.getSelectedItemPosition()));

        return result;
    }


    /**
     * Joins the path and the three positions with '|' in the order path, color, scale,
     * orientation, with no separator at the end; e.g. /sdcard/a.png with positions 0, 2 and 1
     * gives /sdcard/a.png|0|2|1.
     */
    private String buildTaskSummary() {
        String result = "";

        result += this.imagePathInput.getText().toString() + "|";
        result += String.valueOf(this.colorModeSpinner.getSelectedItemPosition()) + "|";
        result += String.valueOf(this.scaleModeSpinner.getSelectedItemPosition()) + "|";
        result += String.valueOf(this.orientationSpinner.getSelectedItemPosition());

        return result;
    }


    /**
     * Builds four lines of label, space and value, the last without a trailing newline; each
     * spinner value is the entry of its string array at the selected position, so each array's
     * order must follow its spinner's entries for the text to match what was chosen.
     */
    private String buildDescription() {
        String result;

        String imagePath = this.imagePathInput.getText().toString();

        String[] imageColorModes = getResources().getStringArray(R.array.task_print_image_color_mode_array);
        String[] imageScaleModes = getResources().getStringArray(R.array.task_print_image_scale_mode_array);
        String[] imageOrientations = getResources().getStringArray(R.array.task_print_image_orientation_array);

        result = getString(R.string.task_print_image_file) + " " + imagePath + "\n";
        result += getString(R.string.task_print_image_color_mode) + " " + imageColorModes[this.colorModeSpinner.getSelectedItemPosition()] + "\n";
        result += getString(R.string.task_print_image_scale_mode) + " " + imageScaleModes[this.scaleModeSpinner.getSelectedItemPosition()] + "\n";
        result += getString(R.string.task_print_image_orientation) + " " + imageOrientations[this.orientationSpinner.getSelectedItemPosition()];

        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);

        //检测返回码
        if((resultCode == Activity.RESULT_OK) && (requestCode == 1)){
            // Only request code 1, started by onSelectFileClick, is handled; a missing or empty
            // kIntentKeySelectedPath keeps the current text.
            String filePath = data.getStringExtra("kIntentKeySelectedPath");
            if(filePath != null && !filePath.isEmpty()) {
                this.imagePathInput.setText(filePath);
                this.imagePathInput.setSelection(filePath.length());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_print_image);

        // 设置屏幕方向
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Apply custom Toolbar
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(mActionBarToolbar);

        // Get layout controls
        this.imagePathInput = (EditText) findViewById(R.id.image_path);
        this.colorModeSpinner = (Spinner) findViewById(R.id.color_mode_spinner);
        this.scaleModeSpinner = (Spinner) findViewById(R.id.scale_mode_spinner);
        this.orientationSpinner = (Spinner) findViewById(R.id.orientation_spinner);

        // Get task fields
        loadItemFields();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar home arrow is handled, routed through onBackPressed to get the same
        // slide animation.
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Passes this screen's task type to the inherited permission warning on every resume,
        // including the return from the file picker.
        showPermissionWarning(this.taskType);
    }


    /**
     * Chooses droidautomation when AppConfig reports that mode, else nfctasks if installed, here
     * with selection type 3 and the image-selection title. Success returns early; every failure
     * sets errorValue for the one message at the end.
     */
    public void onSelectFileClick(View view) {
        int errorValue;

        if(AppConfig.getInstance().isDroidAutomation()) {
            // Show file selection dialog
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            intent.putExtra("kIntentKeySelectionType", 3);
            intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_show_image_select));

            try {
                startActivityForResult(intent, 1);
                return;

            } catch(Exception e) {
                // Any exception while starting the picker, such as no activity handling the
                // action, falls back to the generic error text.
                errorValue = R.string.error;
            }

        } else {
            if(AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
                // Show file selection dialog
                Intent intent = new Intent();
                intent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                intent.putExtra("kIntentKeySelectionType", 3);
                intent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_show_image_select));

                try {
                    startActivityForResult(intent, 1);
                    return;

                } catch(Exception e) {
                    // The package is installed but its picker could not be started, so the message
                    // asks for an updated nfctasks.
                    errorValue = R.string.need_update_nfctasks;
                }

            } else {
                errorValue = R.string.need_nfctasks;
            }
        }
        DialogUtils.showMessage(this, getString(errorValue));
    }


    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {
        String imagePath = this.imagePathInput.getText().toString();

        // Only the image path is checked for emptiness; the spinner choices are used as they
        // stand.
        if(!(imagePath.isEmpty())) {
            // Task
            String task = this.buildTaskSummary();

            // Description
            String description = this.buildDescription();

            // Send result to the parent Activity
            Intent returnIntent = new Intent();
            returnIntent.putExtra("requestMode", 2);
            returnIntent.putExtra("requestType", this.taskType);
            // itemTask carries the pipe-joined summary and itemDescription the multi-line text, so
            // the caller receives both a compact and a readable form.
            returnIntent.putExtra("itemTask", task);
            returnIntent.putExtra("itemDescription", description);

            // Task hash
            returnIntent.putExtra("itemHash", this.itemHash);

            // Update ?
            returnIntent.putExtra("itemUpdate", isUpdate);

            // Store fields values
            HashMap<String,String> fieldsValues = this.buildFields();
            // If the caller passes this map back as itemFields, a later edit restores every
            // control through loadItemFields.
            returnIntent.putExtra("itemFields", fieldsValues);


            // Result is set before finish so the caller receives it, and the slide animation
            // follows finish.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } else {
            // Error
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
        }

    }


    public void onCancelButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation after default back handling, which the toolbar home arrow
        // also uses.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

/*
 * Edits a microphone-recording task from a folder path, a file name and an hours/minutes/seconds
 * duration. onCreate sets picker ranges and then restores saved fields on an update. Folder and
 * variable choices come back through onActivityResult: request code 1 is the folder picker and 2
 * is the variables chooser. On validation, validateInputs must pass before buildTaskValue,
 * buildDescription and buildItemFields read the same widgets into the result intent. The caller
 * receives a "path|seconds" value, a readable description and a field map for later edits.
 */
package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

public class StartMicRecActivity extends BasePermissionActivity
{

    /**
     * Task type id that is passed to the permission warning on resume and returned to the caller
     * as requestType.
     */
    private static final int taskType = TaskType.TASK_SOUND_START_MIC_RECORDING.id;

    // Our UI fields
    private EditText fileNameField;
    private EditText folderPathField;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    private boolean isUpdate = false;
    /**
     * Null unless the launching intent supplies one; restoring the fields requires both this hash
     * and the update flag.
     */
    private String itemHash = null;

    // Shows picker values with two digits
    private class TwoDigitFormatter implements NumberPicker.Formatter {

        /**
         * Used by all three duration pickers, so single-digit values are shown padded: 5 displays
         * as "05".
         */
        @SuppressLint("DefaultLocale")
        @Override
        public String format(int number) {
            return String.format("%02d", number);
        }
    }


    // Our methods
    private void loadItemFields() {

        Intent resultIntent = this.getIntent();

        // Update mode
        isUpdate = resultIntent.getBooleanExtra("itemUpdate", false);
        // Get task item hash
        itemHash = resultIntent.getStringExtra("itemHash");
        // Only an update with a known hash restores the fields; a new task keeps the layout
        // defaults.
        if ((isUpdate) && (itemHash != null)) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> fieldsMap = (HashMap<String, String>) resultIntent.getSerializableExtra("itemFields");

            if (fieldsMap != null) {

                // field1 to field5 must stay in step with buildItemFields: folder, file name,
                // hours, minutes, seconds.
                TextFieldUtils.setValue(folderPathField, fieldsMap.get("field1"));
                TextFieldUtils.setValue(fileNameField, fieldsMap.get("field2"));
                TextFieldUtils.setValue(hoursPicker, fieldsMap.get("field3"));
                TextFieldUtils.setValue(minutesPicker, fieldsMap.get("field4"));
                TextFieldUtils.setValue(secondsPicker, fieldsMap.get("field5"));
            }
        }
    }

    private HashMap<String, String> buildItemFields() {

        HashMap<String, String> fieldsMap = new HashMap<String, String>();

        // Get values
        String fileName = fileNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();
        String hoursValue = String.valueOf(hoursPicker.getValue());
        String minutesValue = String.valueOf(minutesPicker.getValue());
        String secondsValue = String.valueOf(secondsPicker.getValue());

        // Add fields
        fieldsMap.put("field1", folderPath);
        fieldsMap.put("field2", fileName);
        fieldsMap.put("field3", hoursValue);
        fieldsMap.put("field4", minutesValue);
        fieldsMap.put("field5", secondsValue);

        return fieldsMap;
    }

    private boolean validateInputs() {

        // 0 stands for "no error"; otherwise this holds the string resource of the first failing
        // check, and only that one message is shown.
        int error = 0;

        // Get inputs
        String fileName = fileNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();
        // Pickers are capped at 23, 59 and 59, so the total runs from 0 up to 23*3600+59*60+59 =
        // 86399 seconds.
        int totalDurationInSeconds = (hoursPicker.getValue() * 60 * 60) + (minutesPicker.getValue() * 60) + (secondsPicker.getValue());

        // The checks run in order: empty name or folder, then a folder that does not exist, then a
        // zero duration.
        if ((fileName.isEmpty()) || (folderPath.isEmpty())) {
            // Empty name or path
            error = R.string.err_some_fields_are_empty;
        } else if (!FileUtils.fileExists(folderPath)) {
            // Folder path is incorrect
            error = R.string.task_start_rec_mic_err_incorrect_folder_path;
        } else if (totalDurationInSeconds == 0) {
            // Duration is zero -> show error in UI
            error = R.string.err_some_fields_are_incorrect;
        }


        // Check if there is an error
        if (error != 0) {
            // Show error
            DialogUtils.showMessage(this, getString(error));
            return false;
        } else {
            return true;
        }
    }

    private String buildTaskValue() {

        String fileName = fileNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();
        // The duration is computed the same way as in validateInputs, so 0h 1m 30s gives 90.
        int totalDurationInSeconds = (hoursPicker.getValue() * 60 * 60) + (minutesPicker.getValue() * 60) + (secondsPicker.getValue());

        // Task value: file path and duration in seconds
        return folderPath + "/" + fileName + "|" + totalDurationInSeconds;
    }

    private String buildDescription() {

        // Get inputs
        String fileName = fileNameField.getText().toString();
        String folderPath = folderPathField.getText().toString();
        String hoursValue = String.valueOf(hoursPicker.getValue());
        String minutesValue = String.valueOf(minutesPicker.getValue());
        String secondsValue = String.valueOf(secondsPicker.getValue());

        // Fix h m s length to 2 digits
        if (hoursValue.length() == 1) {
            // Pads to two digits for the description text, the same way TwoDigitFormatter does on
            // screen: 7 becomes "07".
            hoursValue = "0" + hoursValue;
        }
        if (minutesValue.length() == 1) {
            minutesValue = "0" + minutesValue;
        }
        if (secondsValue.length() == 1) {
            secondsValue = "0" + secondsValue;
        }

        // Build description
        String description = getString(R.string.task_start_rec_mic_duration);
        // No separator is added between parts, so any spacing comes from the unit strings
        // themselves.
        description += " " + hoursValue + getString(R.string.task_start_rec_mic_hours);
        description += minutesValue + getString(R.string.task_start_rec_mic_minutes);
        description += secondsValue + getString(R.string.task_start_rec_mic_seconds);

        // The first line is the full path plus the resource extension, and the second line is the
        // duration text.
        return folderPath + "/" + fileName + getString(R.string.task_start_rec_mic_filename_ext) + "\n" + description;
    }


    // Handle result from file manager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes from onSelectFileClick and 2 from onSelectVarsButtonClick1, and
        // each has its own branch below.
        super.onActivityResult(requestCode, resultCode, data);

        // Handle folder path selection
        if (resultCode == RESULT_OK && requestCode == 1) {

            // Get path
            String folderPath = data.getStringExtra("kIntentKeySelectedPath");

            // Check if the path is correct
            if ((folderPath != null) && (!folderPath.isEmpty())) {

                // Paste folder path into EditText
                folderPathField.setText(folderPath);
                // Moves the cursor to the end of the pasted path.
                folderPathField.setSelection(folderPath.length());
            }
        }

        // Handle variables result
        if (resultCode == RESULT_OK && requestCode == 2) {

            // Both extras must be present, or the result is ignored.
            if (data.hasExtra("kTargetField") && data.hasExtra("kResultValue")) {

                // Get selected variables and target field
                String selectedVarValue = data.getStringExtra("kResultValue");
                String targetField = data.getStringExtra("kTargetField");
                // -1 means no cursor offset was recorded when the chooser was launched, which
                // leads to appending below.
                int cursorPosition = data.getIntExtra("kSelectionField", -1);

                if ((selectedVarValue != null) && (!selectedVarValue.isEmpty())) {

                    if ((targetField != null) && (!targetField.isEmpty())) {

                        // Fill the good field with variables' values
                        if ("field2".equals(targetField)) {
                            // Only the file name field can receive variables here, matching the
                            // "field2" target sent by onSelectVarsButtonClick1.
                            if (cursorPosition != -1) {

                                // Put selected variables in text field pos
                                fileNameField.setText(new StringBuffer(fileNameField.getText().toString()).insert(cursorPosition, selectedVarValue).toString());
                                // Insert at the saved offset and place the cursor after it: "abcd"
                                // at offset 2 with "XY" becomes "abXYcd" with the cursor at 4.
                                fileNameField.setSelection(cursorPosition + selectedVarValue.length());
                            } else {

                                // Put selected variables at the end of text field
                                String fieldContent = fileNameField.getText().toString() + selectedVarValue;
                                fileNameField.setText(fieldContent);
                                // The cursor goes to the end of the appended text.
                                fileNameField.setSelection(fileNameField.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // This runs after super so the slide-out animation applies to the closing of this
        // activity.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Our buttons callback
    public void onCancelButtonClick(View view) {

        // Set result
        setResult(RESULT_CANCELED, null);

        // Close current Activity
        finish();

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up and picker ranges set before loadItemFields, because restoring
        // values writes into these widgets.
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.task_start_mic_rec);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Enable toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);


        // Assign views
        fileNameField = (EditText) findViewById(R.id.myFileName);
        folderPathField = (EditText) findViewById(R.id.myFolderPath);

        hoursPicker = (NumberPicker) findViewById(R.id.numberPickerHours);
        // The formatter only changes how values are shown; getValue still returns plain integers.
        hoursPicker.setFormatter(new TwoDigitFormatter());
        // These ranges bound the total duration that validateInputs and buildTaskValue compute.
        hoursPicker.setMaxValue(23);
        hoursPicker.setMinValue(0);

        minutesPicker = (NumberPicker) findViewById(R.id.numberPickerMinutes);
        minutesPicker.setFormatter(new TwoDigitFormatter());
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);

        secondsPicker = (NumberPicker) findViewById(R.id.numberPickerSeconds);
        secondsPicker.setFormatter(new TwoDigitFormatter());
        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);


        // Load fields
        loadItemFields();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu clicks
        switch (item.getItemId()) {
            // Back button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        showPermissionWarning(taskType);
    }

    // Our buttons callback
    public void onSelectFileClick(View view) {

        // Set only when no file manager could be started; the successful paths return before the
        // message is shown.
        String errorMsg = null;

        // Check if droidautomation app is installed
        if (AppConfig.getInstance().isDroidAutomation()) {
            // Build intent
            Intent fileManagerIntent = new Intent();
            fileManagerIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            fileManagerIntent.putExtra("kIntentKeySelectionType", 2);
            fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_write_file_select));

            // Start Activity
            try {
                // Request code 1 routes the picked folder into the folder branch of
                // onActivityResult.
                startActivityForResult(fileManagerIntent, 1);
                return;
            } catch (Exception e) {
                // A failure to start the activity falls through to the message at the end.
                errorMsg = getString(R.string.error);
            }

        }

        // Check if nfctasks app is installed
        else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            // Build intent
            Intent fileManagerIntent = new Intent();
            fileManagerIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
            fileManagerIntent.putExtra("kIntentKeySelectionType", 2);
            fileManagerIntent.putExtra("kIntentKeyFileManagerTitle", getString(R.string.task_write_file_select));

            // Start Activity
            try {
                startActivityForResult(fileManagerIntent, 1);
                return;
            } catch (Exception e) {
                // A failure here gets its own message, separate from the case where no package is
                // installed.
                errorMsg = getString(R.string.need_update_nfctasks);
            }

        } else {
            // Error, droidautomation and nfctasks apps are not installed
            errorMsg = getString(R.string.need_nfctasks);
        }

        // Show message if an error has occurred
        DialogUtils.showMessage(this, errorMsg);
    }

    // Our buttons callback
    public void onSelectVarsButtonClick1(View view) {

        // Our intent
        Intent varsIntent = new Intent(this, ChooseVarsActivity.class);
        // "field2" names the file name field, and the current cursor offset is sent along so the
        // chosen value can be inserted there.
        varsIntent.putExtra("kTargetField", "field2");
        varsIntent.putExtra("kSelectionField", fileNameField.getSelectionStart());

        // Launch list
        startActivityForResult(varsIntent, 2);

        // Slides left on the way in, mirroring the slide-right used when the activity closes.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Our buttons callback
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view) {

        // Check if inputs are valid
        if (validateInputs()) {

            // Build data
            String taskValue = buildTaskValue();
            // Both values are built only after validation has passed, so the path and duration
            // they read have already been checked.
            String description = buildDescription();


            // Send back to main Activity
            Intent resultIntent = new Intent();
            // The hash and update flag go back exactly as loadItemFields read them from the
            // launching intent.
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", taskType);
            resultIntent.putExtra("itemTask", taskValue);
            resultIntent.putExtra("itemDescription", description);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", isUpdate);
            resultIntent.putExtra("itemFields", buildItemFields());

            // Set result
            setResult(RESULT_OK, resultIntent);

            // Close current Activity
            finish();

            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        }
    }
}

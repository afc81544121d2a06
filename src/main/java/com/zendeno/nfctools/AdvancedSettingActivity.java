/*
 * Lets the user enter an advanced setting as a name, a value and a mode, either by typing or by
 * choosing from a list in ChooseActivity. When the activity is opened to edit an item, the
 * launching intent's stored fields refill the form. On validate, the form is checked and packed
 * into a result intent. That intent carries a pipe-joined task string, a readable description and
 * a field map. The same field keys are used for writing and reading, so a saved item can be
 * reopened and edited.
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

import com.zendeno.libs.commons.BaseLauncher;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class AdvancedSettingActivity extends BasePermissionActivity
{
    /**
     * Task type id used for the permission warning and sent back as requestType.
     */
    private static final int taskType = TaskType.TASK_CONFIG_ADV_SETTING.id;

    private EditText settingNameInput;
    private EditText settingValueInput;
    private Spinner settingModeSpinner;
    /**
     * Both are copied from the launching intent and returned unchanged, so the caller gets false
     * and null when creating a new item.
     */
    private boolean isUpdate = false;
    private String itemHash = null;

    /**
     * Must run after onCreate has found the views; otherwise the fields it fills are still null.
     */
    private void populateFromIntent()
    {
        Intent intent = getIntent();
        this.isUpdate = intent.getBooleanExtra("itemUpdate", false);
        this.itemHash = intent.getStringExtra("itemHash");

        // Fields are restored only in update mode with a known hash; a new item keeps the layout's
        // defaults.
        if (!this.isUpdate || this.itemHash == null)
            return;

        HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");

        if (fields == null)
            return;

        TextFieldUtils.setValue(this.settingNameInput, fields.get("field1"));
        TextFieldUtils.setValue(this.settingValueInput, fields.get("field2"));
        TextFieldUtils.setValue(this.settingModeSpinner, fields.get("field3"));
    }

    /**
     * Writes the same field1 to field3 keys that populateFromIntent reads. The mode is stored as
     * the spinner position in text form, for example "2".
     */
    private HashMap<String, String> collectFields()
    {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", this.settingNameInput.getText().toString());
        fields.put("field2", this.settingValueInput.getText().toString());
        fields.put("field3", String.valueOf(this.settingModeSpinner.getSelectedItemPosition()));
        return fields;
    }

    /**
     * Both text fields must be non-empty; if either is empty, a message is shown and
     * onValidateButtonClick stops before building a result.
     */
    private boolean validateInputs()
    {
        String settingName = this.settingNameInput.getText().toString();
        String settingValue = this.settingValueInput.getText().toString();

        if (settingName.isEmpty() || settingValue.isEmpty())
        {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }
        return true;
    }

    /**
     * Joins name, value and mode position with "|". For example, name "wifi_on", value "1" and the
     * third mode give "wifi_on|1|2".
     */
    private String buildTaskString()
    {
        return this.settingNameInput.getText().toString() + "|" +
                this.settingValueInput.getText().toString() + "|" +
                String.valueOf(this.settingModeSpinner.getSelectedItemPosition());
    }

    /**
     * Builds three lines, each a localized label followed by a value. The mode label comes from
     * indexing the mode string array by the spinner position, so that array must list modes in
     * spinner order.
     */
    private String buildDescription()
    {
        String settingName = this.settingNameInput.getText().toString();
        String settingValue = this.settingValueInput.getText().toString();
        String settingsMode = getResources().getStringArray(
                R.array.task_config_adv_setting_mode_arrays)
                [this.settingModeSpinner.getSelectedItemPosition()];

        String textname = getString(R.string.task_config_adv_setting_name);
        String textvalue = getString(R.string.task_config_adv_setting_value);
        String texttype = getString(R.string.task_config_adv_setting_type);

        String endText = textname + " " + settingName + "\n";
        endText += textvalue + " " + settingValue + "\n";
        endText += texttype + " " + settingsMode;

        return endText;
    }

    public void onActionButtonClick(View view)
    {
        // Request code 1 is what onActivityResult matches to read the chosen setting.
        Intent iIntent = new Intent(this, ChooseActivity.class);
        startActivityForResult(iIntent, 1);
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the setting chooser
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 1)
            {
                // Read the parameters
                if (data.hasExtra("typeParam") && data.hasExtra("NameParam") &&
                        data.hasExtra("ValueParam"))
                {
                    String typeParam = data.getStringExtra("typeParam");
                    String myNameParam = data.getStringExtra("NameParam");
                    String myValueParam = data.getStringExtra("ValueParam");

                    // set values in the task config window
                    if (String.valueOf(0).equals(typeParam))
                    {
                        this.settingModeSpinner.setSelection(0);
                    }
                    else if (String.valueOf(1).equals(typeParam))
                    {
                        this.settingModeSpinner.setSelection(1);
                    }
                    else if (String.valueOf(2).equals(typeParam))
                    {
                        this.settingModeSpinner.setSelection(2);
                    }

                    settingNameInput.setText(myNameParam);
                    // Puts the cursor at the end of the inserted text.
                    settingNameInput.setSelection(myNameParam.length());
                    settingValueInput.setText(myValueParam);
                    settingValueInput.setSelection(myValueParam.length());
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view)
    {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_config_adv_setting);

        // Orientation
        setRequestedOrientation(AppConfig.getInstance()
                .getScreenOrientation(getApplicationContext()));

        // ToolBar
        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        // Views
        this.settingNameInput = findViewById(R.id.mySettingName);
        this.settingValueInput = findViewById(R.id.mySettingValue);
        this.settingModeSpinner = findViewById(R.id.modeSpinner);

        // Populate fields
        populateFromIntent();
    }

    public void onHelpButtonClick(View view)
    {
        // Open the help page for the current language
        String helpurl;
        // A French locale gets the French help page; every other language gets the English one.
        String currentLang = getResources().getConfiguration().locale.getLanguage();
        if (currentLang.equals("fr"))
        {
            helpurl = "https://help.example/more/wiki/apps/comment-utiliser-les-parametres-avances.html";
        }
        else
        {
            helpurl = "https://help.example/en/more/wiki/apps/how-to-use-advanced-settings.html";
        }

        BaseLauncher.openUrl(helpurl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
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

        // Runs on every return to the foreground, so the warning reflects permissions granted or
        // revoked meanwhile.
        showPermissionWarning(AdvancedSettingActivity.taskType);
    }

    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(View view)
    {
        if (!validateInputs())
            return;

        Intent returnIntent = new Intent();

        // requestMode is always 2 here, and requestType identifies this task to the caller.
        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", AdvancedSettingActivity.taskType);
        returnIntent.putExtra("itemTask", buildTaskString());
        returnIntent.putExtra("itemDescription", buildDescription());
        returnIntent.putExtra("itemHash", this.itemHash);
        returnIntent.putExtra("itemUpdate", this.isUpdate);
        returnIntent.putExtra("itemFields", collectFields());

        setResult(Activity.RESULT_OK,returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

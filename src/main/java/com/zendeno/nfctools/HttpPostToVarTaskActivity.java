/*
 * Edits a task that posts to a URL and saves the response under a user variable. onCreate binds
 * the URL, variable and parameter inputs, restricts the variable name to upper-case letters and
 * digits, and restores all three when an item is edited. Variable buttons use request code 2 for
 * ChooseVarsActivity, which inserts into the URL or list, and request code 1 for the user-variable
 * picker of another app, whose answer replaces the name. Validation reuses
 * HttpPostTaskActivity.normalizeParameters and returns the task, a description, the raw field map
 * and the unchanged hash and update flag.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the HTTP POST task that stores the response in a variable. The task string is
 * "url|VARNAME|k1=v1;k2=v2;" or "url|VARNAME"; the variable is the bare name the runner stores
 * the response under. field1 keeps the URL, field2 the variable name and field3 the list.
 */
public class HttpPostToVarTaskActivity extends BasePermissionActivity {

    private static final int taskType = TaskType.TASK_NETWORK_HTTP_POST_TO_VAR.id;

    private EditText urlField;
    /**
     * Holds the bare variable name, without the "{VAR_" wrapper, because the filters below allow
     * only letters and digits.
     */
    private EditText varField;
    private EditText parametersField;

    private boolean itemUpdate = false;
    private String itemHash = null;

    /**
     * Reads the flag and hash before checking update mode, so validate always echoes them. Call
     * this after the EditTexts are bound.
     */
    private void loadItemExtras() {
        Intent it = getIntent();
        itemUpdate = it.getBooleanExtra("itemUpdate", false);
        itemHash = it.getStringExtra("itemHash");

        if (itemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>) it.getSerializableExtra("itemFields");
            if (itemFields != null) {
                TextFieldUtils.setValue(urlField, itemFields.get("field1"));
                TextFieldUtils.setValue(varField, itemFields.get("field2"));
                TextFieldUtils.setValue(parametersField, itemFields.get("field3"));
            }
        }
    }

    /**
     * Keys must match loadItemExtras; field3 holds the list after normalization, because validate
     * writes it back first.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> itemFields = new HashMap<>();
        itemFields.put("field1", urlField.getText().toString());
        itemFields.put("field2", varField.getText().toString());
        itemFields.put("field3", parametersField.getText().toString());
        return itemFields;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_http_post_to_var);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        urlField = findViewById(R.id.myURIRecord);
        varField = findViewById(R.id.myVar);
        parametersField = findViewById(R.id.myParameters);

        // Same filter as the multiple-input task: an insertion holding anything but letters and
        // digits is dropped whole, and the rest is upper-cased.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        // Filters run in array order, so text is checked first and then upper-cased: typing "ab1"
        // yields "AB1".
        varField.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});

        loadItemExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(taskType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the user-variable picker, 2 ChooseVarsActivity.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        String value = intent.getStringExtra("kResultValue");
        String targetField = intent.getStringExtra("kTargetField");
        int selection = intent.getIntExtra("kSelectionField", -1);
        if (value == null || value.isEmpty()) {
            return;
        }
        // Only the user-variable picker may write the name field, and its answer replaces the
        // field instead of being inserted.
        if (requestCode == 1 && "field2".equals(targetField)) {
            // Only the bare name is kept, e.g. "{VAR_ANSWER}" becomes "ANSWER".
            String name = value.replace("{VAR_", "").replace("}", "");
            varField.setText(name);
            varField.setSelection(varField.length());
        } else if (requestCode == 2 && "field1".equals(targetField)) {
            HttpPostTaskActivity.insertValue(urlField, value, selection);
        } else if (requestCode == 2 && "field3".equals(targetField)) {
            HttpPostTaskActivity.insertValue(parametersField, value, selection);
        }
    }

    public void onSelectVarsButtonClick1(View v) {
        Intent i = new Intent(this, ChooseVarsActivity.class);
        i.putExtra("kTargetField", "field1");
        i.putExtra("kSelectionField", urlField.getSelectionStart());
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onSelectVarsButtonClick2(View v) {
        Intent i = new Intent(this, ChooseVarsActivity.class);
        i.putExtra("kTargetField", "field3");
        i.putExtra("kSelectionField", parametersField.getSelectionStart());
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Opens the user-variable picker of the automation app, else the one of NFC Tasks.
     */
    public void onSelectUserVarClick(View v) {
        // Chosen with the action, so a failed launch shows the message that fits the app it tried.
        int errorMsg;
        String action;

        if (AppConfig.getInstance().isDroidAutomation()) {
            action = "com.zendeno.droidautomation.SELECT_USER_VARIABLE";
            errorMsg = R.string.error;
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            action = "com.zendeno.nfctasks.SELECT_USER_VARIABLE";
            errorMsg = R.string.need_update_nfctasks;
        } else {
            DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            return;
        }

        Intent intent = new Intent(action);
        intent.putExtra("kTargetField", "field2");
        intent.putExtra("kSelectionField", varField.getSelectionStart());
        // When no activity handles the action, startActivityForResult throws
        // ActivityNotFoundException, which is caught here.
        try {
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(errorMsg));
        }
    }

    public void onValidateButtonClick(View v) {
        String url = urlField.getText().toString();
        String varName = varField.getText().toString();
        // Null means a bad pair; the empty and "|" checks below decide which message is shown.
        String parameters = HttpPostTaskActivity.normalizeParameters(parametersField.getText().toString());

        // The URL and variable name are both required; an empty list is accepted.
        if (url.isEmpty() || varName.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }
        if (url.contains("|") || parameters == null) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        parametersField.setText(parameters);

        // For example, URL "u", name "ANSWER" and list "a=1;" give "u|ANSWER|a=1;", and without a
        // list just "u|ANSWER".
        String task = url + "|" + varName;
        // The description shows the name in "{VAR_" form again, such as "{VAR_ANSWER}" on the
        // second line.
        String description = url + "\n{VAR_" + varName + "}";
        if (!parameters.isEmpty()) {
            task += "|" + parameters;
            description += "\n" + parameters;
        }

        Intent i = new Intent();
        i.putExtra("requestMode", 2);
        i.putExtra("requestType", taskType);
        i.putExtra("itemTask", task);
        i.putExtra("itemDescription", description);
        i.putExtra("itemHash", itemHash);
        i.putExtra("itemUpdate", itemUpdate);
        i.putExtra("itemFields", collectFields());

        setResult(Activity.RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View v) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

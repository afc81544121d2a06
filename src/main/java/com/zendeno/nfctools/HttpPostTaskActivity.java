/*
 * Edits an HTTP POST task made of a URL and an optional parameter list. onCreate binds both inputs
 * and restores them when an existing item is edited. Two buttons open ChooseVarsActivity with
 * request code 2, and onActivityResult uses insertValue to put the chosen variable into the field
 * named by kTargetField. On validate, normalizeParameters checks the list and gives it a closing
 * ";", and the result intent carries the task, a description, the raw field map and the unchanged
 * hash and update flag. HttpPostToVarTaskActivity calls the two static helpers, so changing their
 * rules changes both editors.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the HTTP POST task: a URL and an optional list of "key=value;" parameters. The task
 * string is "url|k1=v1;k2=v2;" or just "url"; field1 keeps the URL and field2 the list.
 */
public class HttpPostTaskActivity extends BasePermissionActivity {

    private static final int taskType = TaskType.TASK_NETWORK_HTTP_POST.id;

    private EditText urlField;
    private EditText parametersField;

    private boolean itemUpdate = false;
    private String itemHash = null;

    /**
     * Returns the list with its closing ";", "" for an empty list, or null when a pair is not
     * "key=value". The runner reads pairs only from a list holding a ";", does not decode them,
     * and drops pairs with an empty part or a second "=", so those are refused here.
     */
    static String normalizeParameters(String parameters) {
        // An empty list is valid and yields a task that holds only the URL.
        if (parameters.isEmpty()) {
            return "";
        }
        // A "|" would add another part to the task string, so it is refused.
        if (parameters.contains("|")) {
            return null;
        }
        // Empty pairs, such as the one between ";;", are skipped, and split drops trailing empty
        // strings.
        for (String pair : parameters.split(";")) {
            if (pair.isEmpty()) {
                continue;
            }
            // A limit of -1 keeps empty trailing parts, so "a=" gives ["a", ""] and is refused,
            // and "a=b=c" gives three parts and is refused too.
            String[] kv = pair.split("=", -1);
            if (kv.length != 2 || kv[0].isEmpty() || kv[1].isEmpty()) {
                return null;
            }
        }
        // For example, "a=1;b=2" becomes "a=1;b=2;", and "a=1;" is returned unchanged.
        return parameters.endsWith(";") ? parameters : parameters + ";";
    }

    /**
     * Inserts a variable picked in ChooseVarsActivity at the cursor sent with the request, or
     * appends it when none was sent (-1).
     */
    static void insertValue(EditText field, String value, int selection) {
        // The selection must lie between 0 and the text length for StringBuffer.insert. For
        // example, text "ab" at selection 1 with value "{X}" gives "a{X}b", with the cursor at 4,
        // just after the insertion.
        if (selection != -1) {
            field.setText(new StringBuffer(field.getText().toString()).insert(selection, value).toString());
            field.setSelection(selection + value.length());
        } else {
            field.setText(field.getText().toString() + value);
            field.setSelection(field.length());
        }
    }

    /**
     * Flag and hash are read first, so they are echoed back even when the fields are not restored.
     * Call this only after the EditTexts are bound.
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
                TextFieldUtils.setValue(parametersField, itemFields.get("field2"));
            }
        }
    }

    /**
     * Keys match loadItemExtras; the parameter field holds the normalized list, because validate
     * writes it back before this runs.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> itemFields = new HashMap<>();
        itemFields.put("field1", urlField.getText().toString());
        itemFields.put("field2", parametersField.getText().toString());
        return itemFields;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_http_post);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        urlField = findViewById(R.id.myURIRecord);
        parametersField = findViewById(R.id.myParameters);

        // Must follow the findViewById calls, because it writes into those fields.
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
        // Result of ChooseVarsActivity; the target field tells which input receives the variable.
        if (requestCode != 2 || resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        String value = intent.getStringExtra("kResultValue");
        String targetField = intent.getStringExtra("kTargetField");
        int selection = intent.getIntExtra("kSelectionField", -1);
        if (value == null || value.isEmpty()) {
            return;
        }
        if ("field1".equals(targetField)) {
            insertValue(urlField, value, selection);
        } else if ("field2".equals(targetField)) {
            insertValue(parametersField, value, selection);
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
        i.putExtra("kTargetField", "field2");
        i.putExtra("kSelectionField", parametersField.getSelectionStart());
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onValidateButtonClick(View v) {
        String url = urlField.getText().toString();
        // The list is normalized before the checks; null means at least one pair is not
        // "key=value".
        String parameters = normalizeParameters(parametersField.getText().toString());

        // Only the URL is required; an empty parameter list is accepted.
        if (url.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }
        if (url.contains("|") || parameters == null) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        // The list is saved with its closing ";", as it goes into the task.
        parametersField.setText(parameters);

        Intent i = new Intent();
        i.putExtra("requestMode", 2);
        i.putExtra("requestType", taskType);
        // For example, URL "u" with list "a=1;" gives "u|a=1;", and with an empty list just "u".
        i.putExtra("itemTask", parameters.isEmpty() ? url : url + "|" + parameters);
        // The description puts the list on a second line.
        i.putExtra("itemDescription", parameters.isEmpty() ? url : url + "\n" + parameters);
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

/*
 * Builds a run-shortcut task from a name and an intent URI. onSelectShortcutClick asks the system
 * to pick an app activity that handles ACTION_CREATE_SHORTCUT (request code 1). onActivityResult
 * then starts that activity itself (request code 2) and, from its answer, writes the shortcut
 * intent as a URI and its name into the fields. onValidateButtonClick requires both fields,
 * rejects a name holding the separator or a URI that Intent.parseUri refuses, and returns the
 * joined task string with the field map, hash and update flag.
 */
package com.zendeno.nfctools;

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
 * Editor of the run-shortcut task: a shortcut name and its intent URI, typed or taken from an
 * app's create-shortcut screen. The task string is "name|uri" (split at the first "|", so the
 * name cannot hold one); field1 keeps the name and field2 the URI.
 */
public class TaskRunShortcutActivity extends BasePermissionActivity {
    /**
     * Task type id, sent as requestType and used for the permission warning.
     */
    private static final int requestType = TaskType.TASK_MISC_RUN_SHORTCUT.id;

    private EditText nameField;
    private EditText uriField;
    private boolean isUpdate = false;
    /**
     * Stays null for a new item and is returned exactly as received.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_run_shortcut);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);
        nameField = findViewById(R.id.myName);
        uriField = findViewById(R.id.myURIRecord);
        // Runs after both fields are bound, since it writes into them.
        loadExistingItem();
    }

    private void loadExistingItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        // Only an update with a hash restores saved fields; otherwise both fields start empty.
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(nameField, fields.get("field1"));
                TextFieldUtils.setValue(uriField, fields.get("field2"));
            }
        }
    }

    /**
     * Keeps name and URI apart so they can be restored without splitting the task string.
     */
    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", nameField.getText().toString());
        fields.put("field2", uriField.getText().toString());
        return fields;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step leaves the fields as they are, at either stage of the two-step pick.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 1) {
            // The picked app activity: start it so that it builds the shortcut.
            try {
                // ACTION_PICK_ACTIVITY answers with an intent for the chosen activity, so data is
                // launched as is to obtain the shortcut.
                startActivityForResult(data, 2);
            } catch (Exception e) {
                DialogUtils.showMessage(this, getString(R.string.error));
            }
        } else if (requestCode == 2) {
            Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            // Without a shortcut intent nothing is written, and the name is replaced only when the
            // answer carries one.
            if (shortcut != null) {
                // toUri(0) gives the form that Intent.parseUri(uri, 0) reads back in
                // onValidateButtonClick.
                uriField.setText(shortcut.toUri(0));
                if (name != null) {
                    nameField.setText(name);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right, the reverse of the slide used when a screen opens from this
        // editor.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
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
    public void onResume() {
        super.onResume();
        // Checked on every resume, including returns from both pick steps.
        showPermissionWarning(requestType);
    }

    /**
     * Lets the user pick one of the apps' create-shortcut screens (request code 1).
     */
    public void onSelectShortcutClick(View view) {
        Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
        // EXTRA_INTENT acts as the filter: only activities answering ACTION_CREATE_SHORTCUT are
        // offered.
        pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pick.putExtra(Intent.EXTRA_TITLE, getString(R.string.task_run_shortcut));
        try {
            startActivityForResult(pick, 1);
        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
    }

    public void onValidateButtonClick(View view) {
        String name = nameField.getText().toString();
        String uri = uriField.getText().toString();

        if (name.isEmpty() || uri.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return;
        }

        // The runner parses the URI with Intent.parseUri(uri, 0), so it must parse here too.
        boolean valid = !name.contains("|");
        try {
            Intent.parseUri(uri, 0);
        } catch (Exception e) {
            // Any parse failure marks the input as incorrect rather than ending the screen.
            valid = false;
        }
        if (!valid) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("requestMode", 2);
        resultIntent.putExtra("requestType", requestType);
        // E.g. "Home" and a URI u give "Home|u"; the URI may itself contain "|" because the split
        // is at the first one.
        resultIntent.putExtra("itemTask", name + "|" + uri);
        resultIntent.putExtra("itemDescription", name);
        resultIntent.putExtra("itemHash", itemHash);
        resultIntent.putExtra("itemUpdate", isUpdate);
        resultIntent.putExtra("itemFields", collectFields());
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

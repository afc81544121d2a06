/*
 * Edits a ping task whose only setting is a host name. Saved values are reloaded from the
 * launching intent when it marks an update with a hash. Validation returns the host name as both
 * task and description, plus the raw field for the next edit.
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

public class PingTaskActivity extends BasePermissionActivity {
    /**
     * Task type id returned as requestType and passed to the permission warning on each resume.
     */
    private static final int requestType = TaskType.TASK_NETWORK_PING.id;

    private EditText hostnameField;
    private boolean isUpdate = false;
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_ping);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));
        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);
        hostnameField = findViewById(R.id.myHostname);
        loadExistingItem();
    }

    /**
     * Restores the host name only when both the update flag and a hash are present; the field1 key
     * matches the one written by collectFields.
     */
    private void loadExistingItem() {
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(hostnameField, fields.get("field1"));
            }
        }
    }

    private HashMap<String, String> collectFields() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", hostnameField.getText().toString());
        return fields;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(View view) {
        // Returns no data, so the caller sees only the cancelled result code.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the toolbar arrow through onBackPressed so it gets the same slide animation.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showPermissionWarning(requestType);
    }

    public void onValidateButtonClick(View view) {
        String hostnameValue = hostnameField.getText().toString();
        // Only emptiness is checked; any other text is returned as the host exactly as typed.
        if (hostnameValue.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", requestType);

            // The host name is both the stored task and its description; itemHash is null when the
            // intent carried none.
            resultIntent.putExtra("itemTask", hostnameValue);
            resultIntent.putExtra("itemDescription", hostnameValue);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", this.isUpdate);
            resultIntent.putExtra("itemFields", this.collectFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

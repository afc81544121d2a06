/*
 * Builds a send-intent task from a kind spinner and eleven text fields and returns it to the
 * caller. restoreItem refills the form from a saved fields map, and validateInputs rejects input
 * that could not be split back into the task's parts. buildItemTask then joins the kind position
 * and the field texts with "|". The task string, a short description and a fields map of the raw
 * texts are sent back, together with the item hash and update flag read at start.
 */
package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor of the send-intent task. The task string has 11 parts split on "|": kind (0 activity,
 * 1 service, 2 broadcast), action, category, data, data type, package, component
 * ("package[class]"), extra key, extra value, flags and receiver permission; an empty part is
 * written as the literal "null". field1 keeps the kind position and field2..field12 the texts.
 */
public class SendIntentTaskActivity extends BasePermissionActivity {

    /**
     * Sent as requestType and passed to the permission warning on every resume.
     */
    private static final int taskType = TaskType.TASK_MISC_SEND_INTENT.id;

    // Views, in task order: the text fields follow the kind spinner
    private Spinner kindSpinner;
    private EditText actionField;
    private EditText categoryField;
    private EditText dataField;
    private EditText dataTypeField;
    private EditText packageField;
    /**
     * The component is edited as two fields and joined into one task part, but the two stay apart
     * in the fields map.
     */
    private EditText componentPackageField;
    private EditText componentClassField;
    private EditText extraKeyField;
    private EditText extraValueField;
    private EditText flagsField;
    private EditText permissionField;

    /**
     * Read from the launching intent and returned unchanged on validate.
     */
    private boolean updating = false;
    private String itemHash = null;

    /**
     * This order fixes the fields-map keys. Position i is saved as "field" + (i + 2), so action is
     * field2 and permission is field12. Reordering the array would restore saved items into the
     * wrong boxes.
     */
    private EditText[] textFields() {
        return new EditText[]{actionField, categoryField, dataField, dataTypeField, packageField,
                componentPackageField, componentClassField, extraKeyField, extraValueField,
                flagsField, permissionField};
    }

    /**
     * Only a zero-length value is replaced. A value made of spaces is kept as typed, since no
     * trimming happens here.
     */
    private static String part(String value) {
        return value.isEmpty() ? "null" : value;
    }

    private void restoreItem() {
        final Intent intent = getIntent();
        updating = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Fields are restored only when the caller marks an update and also supplies a hash.
        if (updating && itemHash != null) {
            @SuppressWarnings("unchecked") final HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                // field1 holds the spinner position as a decimal string, as buildFieldMap writes
                // it.
                TextFieldUtils.setValue(kindSpinner, fields.get("field1"));
                EditText[] texts = textFields();
                for (int i = 0; i < texts.length; i++) {
                    // Index 0 reads field2, and so on up to index 10, which reads field12.
                    TextFieldUtils.setValue(texts[i], fields.get("field" + (i + 2)));
                }
            }
        }
    }

    private HashMap<String, String> buildFieldMap() {
        final HashMap<String, String> fields = new HashMap<>();
        // The kind is saved by position, the same number that starts the task string.
        fields.put("field1", String.valueOf(kindSpinner.getSelectedItemPosition()));
        EditText[] texts = textFields();
        for (int i = 0; i < texts.length; i++) {
            // These are the raw texts without the "null" placeholders of the task, so an empty
            // field restores as empty.
            fields.put("field" + (i + 2), texts[i].getText().toString());
        }
        return fields;
    }

    /**
     * Refuses a "|" anywhere, brackets in the component, an extra value without its key and flags
     * that are not a whole number (decimal or 0x hexadecimal, as BaseLauncher.sendIntent reads them).
     */
    private boolean validateInputs() {
        String action = actionField.getText().toString();
        String data = dataField.getText().toString();
        String packageName = packageField.getText().toString();
        String componentPackage = componentPackageField.getText().toString();
        String componentClass = componentClassField.getText().toString();

        // At least one of action, data, package, component package or component class must be set.
        // Category, data type, extras, flags and permission alone are refused.
        if (action.isEmpty() && data.isEmpty() && packageName.isEmpty() && componentPackage.isEmpty() && componentClass.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }

        // A negative position means no kind is selected, and buildItemDescription would then index
        // the labels array with it.
        boolean incorrect = kindSpinner.getSelectedItemPosition() < 0;
        for (EditText field : textFields()) {
            // A "|" in any text would add a part and shift every later one out of place.
            incorrect |= field.getText().toString().contains("|");
        }
        // Both halves are checked joined, so a bracket in either field is refused and the only
        // brackets in the task are the ones buildItemTask adds.
        incorrect |= (componentPackage + componentClass).contains("[") || (componentPackage + componentClass).contains("]");
        // A value without a key is refused. A key with an empty value is allowed, and its value
        // part becomes null.
        incorrect |= extraKeyField.getText().toString().isEmpty() && !extraValueField.getText().toString().isEmpty();
        String flags = flagsField.getText().toString();
        if (!flags.isEmpty()) {
            try {
                // Integer.decode accepts an optional sign and 0x, 0X, # or a leading 0 for octal.
                // For example "0x10" and "16" pass, while "16 flags" and numbers past the int
                // range fail.
                Integer.decode(flags.trim());
            } catch (NumberFormatException e) {
                incorrect = true;
            }
        }

        // All checks run before anything is reported, and one message covers any of them.
        if (incorrect) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return false;
        }
        return true;
    }

    private String buildItemTask() {
        // A class with no package gives "null[" followed by the class and "]". A package with no
        // class is the whole part.
        String componentPackage = componentPackageField.getText().toString();
        String componentClass = componentClassField.getText().toString();
        // "pkg[cls]" as the runner splits it; a package alone stays whole.
        String component = componentClass.isEmpty() ? part(componentPackage)
                : part(componentPackage) + "[" + componentClass + "]";

        // With kind 0, action "a" and every other field empty, the result is
        // "0|a|null|null|null|null|null|null|null|null|null": always eleven parts.
        return kindSpinner.getSelectedItemPosition()
                + "|" + part(actionField.getText().toString())
                + "|" + part(categoryField.getText().toString())
                + "|" + part(dataField.getText().toString())
                + "|" + part(dataTypeField.getText().toString())
                + "|" + part(packageField.getText().toString())
                + "|" + component
                + "|" + part(extraKeyField.getText().toString())
                + "|" + part(extraValueField.getText().toString())
                + "|" + part(flagsField.getText().toString().trim())
                + "|" + part(permissionField.getText().toString());
    }

    private String buildItemDescription() {
        // The spinner position is used as an index into the kind labels array, so that array must
        // list the kinds in the same order as the spinner.
        String kind = getResources().getStringArray(R.array.task_send_intent_kind_arrays)[kindSpinner.getSelectedItemPosition()];
        // The first of action, component class, package and data that is set names the intent.
        for (EditText field : new EditText[]{actionField, componentClassField, packageField, componentPackageField, dataField}) {
            String value = field.getText().toString();
            if (!value.isEmpty()) {
                // Only the first non-empty value of the five is shown, even when later ones are
                // also set. If all five are empty, the kind label alone is returned.
                return kind + " : " + value;
            }
        }
        return kind;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onCancelButtonClick(final View view) {
        // Null data means the caller gets no item back.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_send_intent);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        kindSpinner = (Spinner) findViewById(R.id.kindSpinner);
        actionField = (EditText) findViewById(R.id.myAction);
        categoryField = (EditText) findViewById(R.id.myCategory);
        dataField = (EditText) findViewById(R.id.myData);
        dataTypeField = (EditText) findViewById(R.id.myDataType);
        packageField = (EditText) findViewById(R.id.myPackage);
        componentPackageField = (EditText) findViewById(R.id.myComponentPackage);
        componentClassField = (EditText) findViewById(R.id.myComponentClass);
        extraKeyField = (EditText) findViewById(R.id.myExtraKey);
        extraValueField = (EditText) findViewById(R.id.myExtraValue);
        flagsField = (EditText) findViewById(R.id.myFlags);
        permissionField = (EditText) findViewById(R.id.myPermission);

        // This runs after every view is looked up, since restoring writes into all of them.
        restoreItem();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume, not only once at creation.
        showPermissionWarning(taskType);
    }

    public void onValidateButtonClick(final View view) {
        // When a check fails, nothing is returned and the activity stays open; validateInputs has
        // already shown the message.
        if (!validateInputs()) {
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("requestMode", 2);
        intent.putExtra("requestType", taskType);
        // The task is built only after validation, so no text holds a "|" or bracket that would
        // misplace parts.
        intent.putExtra("itemTask", buildItemTask());
        intent.putExtra("itemDescription", buildItemDescription());
        intent.putExtra("itemHash", itemHash);
        intent.putExtra("itemUpdate", updating);
        // The raw field texts are read back by restoreItem on the next edit.
        intent.putExtra("itemFields", buildFieldMap());

        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

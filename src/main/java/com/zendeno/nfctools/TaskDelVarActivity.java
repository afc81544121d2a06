/*
 * Edits the name of the user variable that a delete-variable task removes, reusing
 * TaskTextFieldActivity's text field, result handling and save flow. Typing is limited to
 * upper-case letters and digits. A name picked from the external variable chooser is reduced to
 * its bare form before it goes into the field.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a "delete user variable" task. The value is the bare variable name, e.g. "COUNT"; the
 * runner also strips "{VAR_" and "}" if they are there.
 */
public class TaskDelVarActivity extends TaskTextFieldActivity {

    public TaskDelVarActivity() {
        super(TaskType.TASK_MISC_DELVAR.id, R.layout.task_delvar);
    }

    /**
     * The picker answers "{VAR_NAME}"; only the name goes in the field.
     */
    @Override
    protected void onVariableSelected(String targetField, String value, int cursorPosition) {
        // E.g. "{VAR_COUNT}" becomes "COUNT". targetField and cursorPosition are ignored, so the
        // whole field is replaced rather than inserted into.
        setValueText(value.replace("{VAR_", "").replace("}", ""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Letters and digits only, upper case, as variable names are
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" drops the whole inserted or pasted chunk if any character in it is not
            // a letter or digit; returning null accepts it unchanged.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        // The filters run in order, so AllCaps only upper-cases what the first filter let through.
        textField.setFilters(new InputFilter[] { filter, new InputFilter.AllCaps() });
    }

    /**
     * Opens the user variable picker: the automation app's own, else the tasks package's.
     */
    @Override
    public void onSelectVarsButtonClick1(View view) {
        int errorMsg;
        Intent intent = new Intent();

        // Inside the automation app its own action is used, and a failed start in this branch
        // shows only the generic error.
        if (AppConfig.getInstance().isDroidAutomation()) {
            intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");
            errorMsg = R.string.error;
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            intent.setAction("com.zendeno.nfctasks.SELECT_USER_VARIABLE");
            errorMsg = R.string.need_update_nfctasks;
        } else {
            DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            return;
        }

        try {
            intent.putExtra("kTargetField", "field1");
            // The caret position is sent with the request, though onVariableSelected here replaces
            // the whole field anyway.
            intent.putExtra("kSelectionField", textField.getSelectionStart());
            startActivityForResult(intent, USER_VAR_REQUEST);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            // Catches a start failure such as no activity for the action; which message shows
            // depends on the branch taken above.
            DialogUtils.showMessage(this, getString(errorMsg));
        }
    }
}

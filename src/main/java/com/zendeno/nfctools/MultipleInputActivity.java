/*
 * Edits a task that asks a question, offers named answers and stores the chosen answer in a
 * variable. Saved fields are reloaded from the launching intent, and the encoded answer text in
 * the parameters field is parsed back into editable rows. Each row is tracked in answerRows as a
 * pair of name and value fields. On validation, buildTask checks and encodes the rows and rewrites
 * the parameters field. The activity then returns the task string, a readable description and the
 * raw fields. Variable pickers send text back through onActivityResult into the question or
 * variable field.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

public class MultipleInputActivity extends BasePermissionActivity {
    /**
     * Task type id returned as requestType and passed to the permission warning on each resume.
     */
    private static final int requestType = TaskType.TASK_MISC_MULTIPLE_INPUT_TO_VAR.id;
    
    private EditText questionField;
    private EditText parametersField;
    private LinearLayout answersLayout;
    /**
     * One map per answer row, holding its name and value fields under ANSWER_NAME and
     * ANSWER_VALUE, in the order the rows were added to answersLayout.
     */
    private ArrayList<HashMap<String, EditText>> answerRows;
    private EditText varField;

    private boolean isUpdate = false;
    /**
     * Stays null when the intent carries no hash and is returned unchanged in the result.
     */
    private String itemHash = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_multiple_input2var);
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        questionField = findViewById(R.id.myQuestion);
        parametersField = findViewById(R.id.myParameters);
        answersLayout = findViewById(R.id.myAnswers);
        answerRows = new ArrayList<>();

        varField = findViewById(R.id.myVar);

        // Rejects the whole inserted text if any character is not a letter or digit, by returning
        // an empty replacement; returning null keeps the input. Typing "A1" is accepted, while
        // pasting "A_1" inserts nothing.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };

        // AllCaps runs after the character check, so accepted input such as "abc" becomes "ABC".
        varField.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});

        // parseParameters must run second, because it reads parametersField, which
        // loadExistingItem fills from the saved field3.
        loadExistingItem();
        parseParameters();
    }

    private void loadExistingItem() {
        Intent intent = getIntent();
        // Fields are restored only when both the update flag and a hash are present; otherwise the
        // form starts empty.
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");
        if (isUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> fields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (fields != null) {
                TextFieldUtils.setValue(questionField, fields.get("field1"));
                TextFieldUtils.setValue(varField, fields.get("field2"));
                TextFieldUtils.setValue(parametersField, fields.get("field3"));
            }
        }
    }

    private void parseParameters() {
        String parameters = parametersField.getText().toString();
        // Text without any ";" yields no rows, since buildTask ends every saved answer with one.
        if (parameters.isEmpty() || !parameters.contains(";")) {
            return;
        }

        // Each "name=value" segment is URI-decoded into a row, so "Yes=1;a%3Db=2;" gives (Yes, 1)
        // and (a=b, 2). A segment like "a=" splits into one part and is skipped, as is one with
        // two raw "=".
        for (String row : parameters.split(";")) {
            if (row.isEmpty() || !row.contains("=")) {
                continue;
            }

            String[] field = row.split("=");
            if (field.length != 2) {
                continue;
            }

            field[0] = Uri.decode(field[0]);
            field[1] = Uri.decode(field[1]);

            addAnswerRow(field[0], field[1]);
        }
    }

    private HashMap<String, String> collectFields() {
        // Raw form contents, returned as itemFields and read back by loadExistingItem on the next
        // edit. field3 holds the parameters text as rewritten by buildTask.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("field1", questionField.getText().toString());
        fields.put("field2", varField.getText().toString());
        fields.put("field3", parametersField.getText().toString());
        return fields;
    }

    /**
     * Shows a message and returns null when the question or variable name is empty, when any
     * answer part is empty, or when there are no rows. Otherwise it builds question|variable| plus
     * the encoded answers: "Pick?", "X", (Yes, 1), (No, 0) give "Pick?|X|Yes=1;No=0;".
     */
    private String buildTask() {
        int errorMsg;
        String question = questionField.getText().toString();
        String vName = varField.getText().toString();
        if (question.isEmpty() || vName.isEmpty()) {
            errorMsg = R.string.err_some_fields_are_empty;
            DialogUtils.showMessage(this, getString(errorMsg));
            return null;
        }

        StringBuilder task = new StringBuilder();
        task.append(question);
        task.append("|");
        task.append(vName);
        task.append("|");

        // Answers are stored as "name=value;" pairs with the separators URI-encoded
        String parameters = "";
        if (!answerRows.isEmpty()) {
            for (HashMap<String, EditText> answer : answerRows) {
                String name = answer.get("ANSWER_NAME").getText().toString();
                String value = answer.get("ANSWER_VALUE").getText().toString();
                if (name.isEmpty() || value.isEmpty()) {
                    errorMsg = R.string.err_some_fields_are_empty;
                    DialogUtils.showMessage(this, getString(errorMsg));
                    return null;
                }

                // Escaping the three separators keeps an answer such as "a=b" intact: it is stored
                // as "a%3Db", which parseParameters decodes back.
                name = name.replace("|", Uri.encode("|"));
                name = name.replace("=", Uri.encode("="));
                name = name.replace(";", Uri.encode(";"));

                value = value.replace("|", Uri.encode("|"));
                value = value.replace("=", Uri.encode("="));
                value = value.replace(";", Uri.encode(";"));

                parameters += name + "=" + value + ";";
            }

            // Writing the encoded text back makes collectFields, called after this in
            // onValidateButtonClick, save the current rows as field3.
            parametersField.setText(parameters);
            task.append(parameters);
        } else {
            // Clearing the field drops stale saved answers once every row has been removed.
            parametersField.setText("");
            errorMsg = R.string.task_multiple_input2var_error_no_answer;
            DialogUtils.showMessage(this, getString(errorMsg));
            return null;
        }

        return task.toString();
    }

    /**
     * Uses the raw, unencoded row texts and shows the variable in its {VAR_name} form, with one
     * line per answer.
     */
    private String buildDescription() {
        StringBuilder description = new StringBuilder();
        description.append(getString(R.string.task_multiple_input2var_question)).append(" ").append(questionField.getText().toString()).append("\n");
        description.append(getString(R.string.task_multiple_input2var_varname)).append(" ").append("{VAR_").append(varField.getText().toString()).append("}");

        if (!answerRows.isEmpty()) {
            description.append("\n").append(getString(R.string.task_multiple_input2var_answers));

            for (HashMap<String, EditText> answer : answerRows) {
                description.append("\n").append(getString(R.string.answer_name)).append(" ").append(answer.get("ANSWER_NAME").getText().toString());
                description.append(" / ").append(getString(R.string.answer_value)).append(" ").append(answer.get("ANSWER_VALUE").getText().toString());
            }
        }
        return description.toString();
    }

    /**
     * Either argument may be null for a blank row. The remove button's tag holds the row so
     * onRemoveButtonClick can find which row to delete.
     */
    public void addAnswerRow(String answerName, String answerValue) {
        LinearLayout row = (LinearLayout) View.inflate(this, R.layout.answer_item, null);
        EditText nameField = row.findViewById(R.id.myName);
        EditText valueField = row.findViewById(R.id.myValue);
        Button removeButton = row.findViewById(R.id.myRemoveButton);

        if (answerName != null) {
            nameField.setText(answerName);
        }

        if (answerValue != null) {
            valueField.setText(answerValue);
        }

        HashMap<String, EditText> row2 = new HashMap<>();
        row2.put("ANSWER_NAME", nameField);
        row2.put("ANSWER_VALUE", valueField);
        answerRows.add(row2);

        removeButton.setTag(row);
        answersLayout.addView(row);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultValue;
        String targetField;

        // Ignores cancelled picks and results lacking either key; a missing kSelectionField reads
        // as -1, meaning no cursor position was sent.
        if (resultCode != RESULT_OK || !data.hasExtra("kTargetField") || !data.hasExtra("kResultValue")) {
            return;
        }
        
        resultValue = data.getStringExtra("kResultValue");
        targetField = data.getStringExtra("kTargetField");
        int selectionField = data.getIntExtra("kSelectionField", -1);
        if (resultValue == null || resultValue.isEmpty() || targetField == null || targetField.isEmpty()) {
            return;
        }

        if ("field1".equals(targetField)) {
            // Inserts at the saved cursor and moves the cursor past the insert. With "Hello
            // world", position 5 and "{VAR_X}", the text becomes "Hello{VAR_X} world" with the
            // cursor at 12.
            if (selectionField != -1) {
                StringBuffer strBuff = new StringBuffer(questionField.getText().toString());
                strBuff.insert(selectionField, resultValue);
                questionField.setText(strBuff.toString());
                questionField.setSelection(selectionField + resultValue.length());
            } else {
                String text = questionField.getText().toString();
                text += resultValue;
                questionField.setText(text);
                questionField.setSelection(questionField.length());
            }
        }

        if ("field2".equals(targetField)) {
            if (selectionField != -1) {
                // The variable field holds only the bare name, so a picked "{VAR_COLOR}" is stored
                // as "COLOR".
                String formatted = resultValue.replace("{VAR_", "").replace("}", "");
                varField.setText(formatted);
                varField.setSelection(formatted.length());
            } else {
                varField.setText(resultValue);
                varField.setSelection(varField.length());
            }
        }
    }

    public void onAddParamsButtonClick(View view) {
        addAnswerRow(null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onRemoveButtonClick(View view) {
        // Relies on the tag set in addAnswerRow; the row's parent is answersLayout.
        LinearLayout row = (LinearLayout) view.getTag();
        ViewGroup parent = (ViewGroup) row.getParent();
        EditText nameField = row.findViewById(R.id.myName);
        EditText valueField = row.findViewById(R.id.myValue);

        HashMap<String, EditText> map = new HashMap<>();
        map.put("ANSWER_NAME", nameField);
        map.put("ANSWER_VALUE", valueField);
        // The new map equals the stored one because HashMap equality compares entries, and both
        // hold the same two field objects. That entry is removed before the view itself.
        answerRows.remove(map);
        parent.removeView(row);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from a picker, with this screen's task type.
        showPermissionWarning(requestType);
    }

    public void onSelectVarsButtonClick1(View view) {
        Intent intent = new Intent(this, ChooseVarsActivity.class);
        intent.putExtra("kTargetField", "field1");
        intent.putExtra("kSelectionField", questionField.getSelectionStart());
        // Both pickers use request code 1; onActivityResult tells them apart by kTargetField.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void onSelectVarsButtonClick2(View view) {
        int errorMsg;
        Intent intent;

        // Picks the variable screen by intent action, trying the configured automation app first
        // and then the other installed package. A failed start, or having neither, falls through
        // to a message chosen for that case.
        if (AppConfig.getInstance().isDroidAutomation()) {
            intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");
            try {
                intent.putExtra("kTargetField", "field2");
                intent.putExtra("kSelectionField", varField.getSelectionStart());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            } catch (Exception e) {
                errorMsg = R.string.error;
            }
        } else if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {
            intent = new Intent();
            intent.setAction("com.zendeno.nfctasks.SELECT_USER_VARIABLE");
            try {
                intent.putExtra("kTargetField", "field2");
                intent.putExtra("kSelectionField", varField.getSelectionStart());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            } catch (Exception e) {
                errorMsg = R.string.need_update_nfctasks;
            }
        } else {
            errorMsg = R.string.need_nfctasks;
        }

        DialogUtils.showMessage(this, getString(errorMsg));
    }

    public void onValidateButtonClick(View view) {
        // A null task means buildTask has already shown why, so the screen stays open.
        String task = buildTask();
        if (task != null) {
            String description = this.buildDescription();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("requestMode", 2);
            resultIntent.putExtra("requestType", requestType);

            resultIntent.putExtra("itemTask", task);
            resultIntent.putExtra("itemDescription", description);
            resultIntent.putExtra("itemHash", itemHash);
            resultIntent.putExtra("itemUpdate", this.isUpdate);
            resultIntent.putExtra("itemFields", this.collectFields());

            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}

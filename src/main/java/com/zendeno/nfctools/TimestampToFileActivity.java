package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.zendeno.libs.commons.AppUtils;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.FileUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor for a task that writes a timestamp to a file. Field keys: field1 is the file name, field2
 * the folder and field3 the content.
 */
@SuppressWarnings("unused")
public class TimestampToFileActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_MISC_TIMESTAMPING_TO_FILE.id;

    // Interface objects
    private EditText fileNameField;
    private EditText folderPathField;
    private EditText contentField;

    // Activity status
    private boolean isUpdate = false;
    private String itemHash = null;


    /**
     * Affiche les informations lors d'une édition
     */
    private void loadItemState() {

        Intent i = getIntent();

        // Mise à jour ou nouvel item ?
        isUpdate = i.getBooleanExtra("itemUpdate", false);

        // Le Hash de l'item
        itemHash = i.getStringExtra("itemHash");

        // S'il n'y a pas d'infos on quitte
        if (!isUpdate || itemHash == null) {
            return;
        }

        //noinspection unchecked
        HashMap<String, String> myFields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
        if (myFields == null) {
            return;
        }

        // Mise à jour des champs
        TextFieldUtils.setValue(fileNameField, myFields.get("field1"));
        TextFieldUtils.setValue(folderPathField, myFields.get("field2"));
        TextFieldUtils.setValue(contentField, myFields.get("field3"));
    }


    /**
     * Récupère les champs pour enregistrement
     *
     * @return HashMap<String, String>
     */
    private HashMap<String, String> collectFields() {

        HashMap<String, String> fields = new HashMap<>();

        fields.put("field1", fileNameField.getText().toString());
        fields.put("field2", folderPathField.getText().toString());
        fields.put("field3", contentField.getText().toString());

        return fields;
    }


    /**
     * Vérifie les champs du formulaire
     *
     * @return boolean
     */
    private boolean validateInputs() {

        String tmpFileName = fileNameField.getText().toString();
        String tmpFolderPath = folderPathField.getText().toString();
        String tmpContent = contentField.getText().toString();

        // Vérification
        if (tmpFileName.isEmpty() || tmpFolderPath.isEmpty() || tmpContent.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_empty));
            return false;
        }

        if (!FileUtils.isValidPath(tmpFolderPath)) {
            DialogUtils.showMessage(this, getString(R.string.task_write_err_incorrect_folder_path));
            return false;
        }

        return true;
    }


    /**
     * Construit la chaîne de caractères de la tâche
     *
     * @return String
     */
    private String buildTask() {

        String tmpFileName = fileNameField.getText().toString();
        String tmpFolderPath = folderPathField.getText().toString();
        String tmpContent = contentField.getText().toString();

        // Task format is folder + "/" + name + "|" + content. For example, folder "/sdcard/logs",
        // name "stamp" and content "x" give "/sdcard/logs/stamp|x".
        return tmpFolderPath + "/" + tmpFileName + "|" + tmpContent;
    }


    /**
     * Construit la description de la tâche à afficher
     *
     * @return String
     */
    private String buildDescription() {
        String tmpFileName = fileNameField.getText().toString();
        // Only the description appends the file-type suffix from resources. The task string
        // carries the bare name, so the two differ by that suffix.
        String tmpFileFullName = tmpFileName + getString(R.string.task_timestamp_to_file_filename_type);
        String tmpFolderPath = folderPathField.getText().toString();
        String tmpContent = contentField.getText().toString();

        // Unlike the task string, the content goes on a second line instead of after "|".
        return tmpFolderPath + "/" + tmpFileFullName + "\n" + tmpContent;
    }


    /**
     * Retour de l'explorateur de fichiers ou de la sélection de variables
     *
     * @param requestCode Integer
     * @param resultCode  Integer
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Appel du parent
        super.onActivityResult(requestCode, resultCode, data);


        // ── File manager ─────────────────────────────────────────────────────────────────────
        // OK
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Request code 1 is the file manager. A non-empty path replaces the folder field and
            // the cursor moves to its end.
            String tmpSelectedFilePath = data.getStringExtra("kIntentKeySelectedPath");
            if (tmpSelectedFilePath != null && !tmpSelectedFilePath.isEmpty()) {
                folderPathField.setText(tmpSelectedFilePath);
                folderPathField.setSelection(tmpSelectedFilePath.length());
            }
        }


        // ── Variables selection ──────────────────────────────────────────────────────────────
        // OK
        if (resultCode == RESULT_OK && requestCode == 2) {

            // Bloc de vérification globale des paramètres
            if (!data.hasExtra("kTargetField") || !data.hasExtra("kResultValue")) {
                // Both keys are needed to know what to insert and where. Anything less is ignored.
                return;
            }


            // ── Récupère les données
            String myResultValue = data.getStringExtra("kResultValue");
            String myTargetField = data.getStringExtra("kTargetField");
            // A missing position defaults to -1, which means append instead of insert.
            int myFieldSelection = data.getIntExtra("kSelectionField", -1);

            // Validation des données
            if (myResultValue == null || myResultValue.isEmpty()) {
                return;
            }

            if (myTargetField == null || myTargetField.isEmpty()) {
                return;
            }


            // ── Traitement pour le champ 1 ───────────────────────────────────────────────────
            if (("field1").equals(myTargetField)) {
                // Insertion à la position si présente
                if (myFieldSelection != -1) {
                    // Inserts at the cursor offset captured when the chooser opened. For example,
                    // text "logfile" with offset 3 and value "%X%" gives "log%X%file", with the
                    // cursor then at 6.
                    fileNameField.setText(new StringBuffer(fileNameField.getText().toString()).insert(myFieldSelection, myResultValue).toString());
                    // Puts the cursor right after the inserted value.
                    fileNameField.setSelection(myFieldSelection + myResultValue.length());
                } else {
                    String myNewValue = fileNameField.getText().toString() + myResultValue;
                    fileNameField.setText(myNewValue);
                    // Without a position, the cursor goes to the end of the appended text.
                    fileNameField.setSelection(fileNameField.length());
                }
            }

            // ── Traitement pour le champ 3 ───────────────────────────────────────────────────
            if (("field3").equals(myTargetField)) {
                // Same handling as field1, applied to the content field. The folder field only
                // gets values from the file manager, never from variables.
                if (myFieldSelection != -1) {
                    contentField.setText(new StringBuffer(contentField.getText().toString()).insert(myFieldSelection, myResultValue).toString());
                    contentField.setSelection(myFieldSelection + myResultValue.length());
                } else {
                    String myNewValue = contentField.getText().toString() + myResultValue;
                    contentField.setText(myNewValue);
                    contentField.setSelection(contentField.length());
                }
            }

        }
    }


    /**
     * Ajoute une animation lors du retour
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * Cancel button
     *
     * @param myView a View
     */
    public void onCancelButtonClick(android.view.View myView) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_timestamp_to_file);

        // Forçage de l'orientation selon la configuration
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Récupération et utilisation de la Toolbar personnalisée comme barre d'action
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Champs visuels
        fileNameField = (EditText) findViewById(R.id.myFileName);
        folderPathField = (EditText) findViewById(R.id.myFolderPath);
        contentField = (EditText) findViewById(R.id.myContent);

        // Chargement des données
        loadItemState();
    }


    /**
     * Item menu click
     *
     * @param item a MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Affiche l'avertissement de permission manquante, si nécessaire
        showPermissionWarning(taskType);
    }


    /**
     * Select file button
     *
     * @param myView a View
     */
    @SuppressWarnings("unused")
    public void onSelectFileClick(android.view.View myView) {

        // Both branches send the same extras with request code 1, so either manager's reply is
        // handled by the same onActivityResult block.
        if (AppConfig.getInstance().isDroidAutomation()) {

            // ── Gestionnaire de fichiers de DroidAutomation ──────────────────────────────────
            Intent myIntent = new Intent();
            myIntent.setAction("com.zendeno.droidautomation.FILE_MANAGER");
            myIntent.putExtra("kIntentKeySelectionType", 2);
            myIntent.putExtra("kIntentKeyFileManagerTitle", this.getString(R.string.task_write_file_select));
            // startActivityForResult throws when no activity handles the action. The error becomes
            // a message instead of a crash.
            try {
                startActivityForResult(myIntent, 1);
            } catch (Exception e) {
                DialogUtils.showMessage(this, getString(R.string.error));
            }

        } else {

            // ── Gestionnaire de fichiers de NFC Tasks ────────────────────────────────────────

            // Verify that nfcTasks is installed
            if (AppUtils.isPackageInstalled("com.zendeno.nfctasks")) {

                Intent myIntent = new Intent();
                myIntent.setAction("com.zendeno.nfctasks.FILE_MANAGER");
                myIntent.putExtra("kIntentKeySelectionType", 2);
                myIntent.putExtra("kIntentKeyFileManagerTitle", this.getString(R.string.task_write_file_select));
                try {
                    // Here NFC Tasks is installed but nothing answers this action, which gets the
                    // update message instead of the install message.
                    startActivityForResult(myIntent, 1);
                } catch (Exception e) {
                    DialogUtils.showMessage(this, getString(R.string.need_update_nfctasks));
                }
            } else {
                DialogUtils.showMessage(this, getString(R.string.need_nfctasks));
            }

        }
    }


    /**
     * Call the variables selection screen
     *
     * @param myView a View
     */
    @SuppressWarnings("unused")
    public void onSelectVarsButtonClick1(android.view.View myView) {
        Intent myIntent = new Intent(this, ChooseVarsActivity.class);
        // The target key tells onActivityResult which field receives the chosen variable.
        myIntent.putExtra("kTargetField", "field1");
        // For an EditText, getSelectionStart gives -1 when there is no cursor. onActivityResult
        // treats -1 as "append at the end".
        myIntent.putExtra("kSelectionField", fileNameField.getSelectionStart());
        startActivityForResult(myIntent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    /**
     * Call the variables selection screen
     *
     * @param myView a View
     */
    @SuppressWarnings("unused")
    public void onSelectVarsButtonClick2(android.view.View myView) {
        Intent myIntent = new Intent(this, ChooseVarsActivity.class);
        // This one routes the variable into the content field.
        myIntent.putExtra("kTargetField", "field3");
        myIntent.putExtra("kSelectionField", contentField.getSelectionStart());
        startActivityForResult(myIntent, 2);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    /**
     * Validation button
     *
     * @param myView a View
     */
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(android.view.View myView) {

        // Vérification des champs
        if (!validateInputs()) {
            return;
        }

        // Built only after validation, from the same field text that collectFields stores.
        String tmpTask = buildTask();
        String tmpDescription = buildDescription();

        // Envoi des données à l'application appelante
        Intent myIntent = new Intent();
        myIntent.putExtra("requestMode", 2);
        myIntent.putExtra("requestType", taskType);
        myIntent.putExtra("itemTask", tmpTask);
        myIntent.putExtra("itemDescription", tmpDescription);
        myIntent.putExtra("itemHash", itemHash);
        myIntent.putExtra("itemUpdate", isUpdate);
        myIntent.putExtra("itemFields", collectFields());


        // ── Résultat de l'activité ───────────────────────────────────────────────────────────
        setResult(RESULT_OK, myIntent);
        // setResult comes before finish so the caller receives the data.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


}

package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Description Activity d'ajout d'une condition sur l'état de branchement de l'appareil
 */

public class PluggedInActivity extends BasePermissionActivity {

    /* --
    Référence vers les éléments graphiques
     -- */
    private Spinner stateSpinner;
    /**
     * Position 1 of this spinner means include and every other position means exclude, as used by
     * buildDescription.
     */
    private Spinner incExcSpinner;

    /* --
    Type de la tache
     -- */
    private static final int taskType = TaskType.TASK_COND_IS_PLUGGED_IN.id;

    /* --
    Variables utilisées pour la modification
     -- */
    private boolean itemUpdate = false;
    private String itemHash = null;

    /* --
    Charge les données d'une tache existante lors d'une modification
     -- */
    private void loadItem() {
        Intent intent = getIntent();
        itemUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // The stored fields are applied only for an update that carries a hash; a new task keeps
        // the defaults from onCreate.
        if (itemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // The keys field1 and field2 are the ones written by buildFields. If the map is
                // absent, both spinners keep their defaults.
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
                TextFieldUtils.setValue(incExcSpinner, itemFields.get("field2"));
            }
        }
    }

    /* --
    Construit une Hashmap des données renseignées
     -- */
    private HashMap<String, String> buildFields() {
        // Construction des données de configuration de la tache
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fields.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));
        return fields;
    }

    /* --
    Construit le code de la tache à partir du formulaire;
     -- */
    private String buildTaskCode() {
        // The task code is the two positions written as digits, e.g. state 1 with exclude 0 gives
        // "10". Each spinner must keep fewer than eleven entries for the code to stay unambiguous.
        String taskCode = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
        return Conversions.encode(taskCode);
    }

    /* --
    Construit une description à partir du formulaire
     -- */
    private String buildDescription() {
        String strInclude = getString(R.string.cond_desc_exclude);
        String[] stateTaskDescription = getResources().getStringArray(R.array.task_cond_is_plugged_in_state);
        String result;

        if (incExcSpinner.getSelectedItemPosition() == 1)
            strInclude = getString(R.string.cond_desc_include);

        // The array is indexed by the state spinner position, so its order and length must follow
        // that spinner. For example, position 1 with exclude gives "<entry 1> : <exclude text>".
        result = stateTaskDescription[stateSpinner.getSelectedItemPosition()] + " : " + strInclude;

        return result;
    }

    /* --
    Redéfinition de la méthode onBackPressed
     -- */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the default back handling, so the back exit slides like cancel and
        // validate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /* --
    Bouton Annuler
     -- */
    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /* --
    La création de l'activité
     -- */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cond_is_plugged_in);

        // Changement de l'orientation de l'écran selon les préférences
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(this.getApplicationContext()));

        // Initialisation de la toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Initialisation des références vers les éléments graphiques
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // The spinners must exist before loadItem runs. The 'Include' default below comes first so
        // that an edited task's saved values override it.
        incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);

        // On sélectionne par défaut 'Inclure' dans le Spinner
        incExcSpinner.setSelection(1);

        // Si l'on est en train de modifier une tache déjà existante
        loadItem();
    }

    /* --
    Redéfinition de la méthode onOptionsItemSelected
    // Pour le bouton Up/Home
     -- */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up/Home is routed to onBackPressed to share its exit animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* --
    Au retour dans l'activité
     -- */
    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume rather than once in onCreate, so the check repeats whenever the
        // screen returns to the foreground.
        showPermissionWarning(taskType);
    }

    /* --
    Cliquer sur le bouton Valider de l'activité
     -- */
    public void onValidateButtonClick(View view) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", taskType);
        returnIntent.putExtra("itemTask", buildTaskCode());
        returnIntent.putExtra("itemDescription", buildDescription());
        // The hash and update flag are echoed unchanged; a new task sends a null hash and false.
        returnIntent.putExtra("itemHash", itemHash);
        returnIntent.putExtra("itemUpdate", itemUpdate);
        returnIntent.putExtra("itemFields", buildFields());

        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

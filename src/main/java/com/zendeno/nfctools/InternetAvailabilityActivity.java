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
 * Description Activity d'ajout d'une condition sur la disponibilité/non-disponibilité d'une connexion réseau
 */

public class InternetAvailabilityActivity extends BasePermissionActivity {

    /* --
    Référence vers les éléments graphiques
     -- */
    private Spinner stateSpinner;
    /**
     * Position 1 of this spinner means include and any other position means exclude, as
     * buildDescription reads it.
     */
    private Spinner incExcSpinner;

    /* --
    Type de la tache
     -- */
    private static final int taskType = TaskType.TASK_COND_INTERNET_AVAILABILITY.id;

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

        // Saved values are restored only when editing an existing task that has a hash; otherwise
        // the defaults set in onCreate stay.
        if (itemUpdate && itemHash != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> itemFields = (HashMap<String, String>) intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // The keys field1 and field2 must match those written by buildFields. A missing
                // map leaves the spinners on their defaults.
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
        // Joins the two positions as digits, e.g. state 0 with include 1 gives "01". This stays
        // unambiguous only while each spinner has at most ten entries.
        String taskCode = String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition());
        return Conversions.encode(taskCode);
    }

    /* --
    Construit une description à partir du formulaire
     -- */
    private String buildDescription() {
        String strInclude = getString(R.string.cond_desc_exclude);
        String[] stateTaskDescription = getResources().getStringArray(R.array.task_cond_internet_availability_state);
        String result;

        if (incExcSpinner.getSelectedItemPosition() == 1)
            strInclude = getString(R.string.cond_desc_include);

        // The state array is indexed by spinner position, so it must list the same entries in the
        // same order as the state spinner. For example, position 0 with include gives "<entry 0> :
        // <include text>".
        result = stateTaskDescription[stateSpinner.getSelectedItemPosition()] + " : " + strInclude;

        return result;
    }

    /* --
    Redéfinition de la méthode onBackPressed
     -- */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the system back handling, so leaving by back uses the same slide as
        // cancel and validate.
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
        setContentView(R.layout.task_cond_internet_availability);

        // Changement de l'orientation de l'écran selon les préférences
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(this.getApplicationContext()));

        // Initialisation de la toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);

        // Initialisation des références vers les éléments graphiques
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // Both spinners must be found before loadItem runs. The 'Include' default below is set
        // first so that the saved values of an edited task replace it.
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
            // Up/Home goes through onBackPressed so it gets the same exit animation.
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
        // This runs on every resume, not only at creation, so the check repeats each time the
        // screen comes back to the foreground.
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
        // The hash and update flag are sent back as they were received, so an edit returns with
        // its original hash and a new task with a null one.
        returnIntent.putExtra("itemHash", itemHash);
        returnIntent.putExtra("itemUpdate", itemUpdate);
        returnIntent.putExtra("itemFields", buildFields());

        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

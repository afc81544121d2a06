package com.zendeno.nfctools;

import android.app.Activity;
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
 * Editor for the wired headset condition; the headset state and include/exclude choices go back to
 * the calling activity as intent extras.
 */
public class WiredHeadsetConditionActivity extends BasePermissionActivity {

    // Déclaration de variables globales
    private static final int conditionType = TaskType.TASK_COND_IS_WIRED_HEADSET.id;
    private Spinner stateSpinner; // Sélection de la méthode
    private Spinner incExcSpinner; // Sélection inclus ou exclus
    private boolean isUpdate = false;
    private String itemHash = null;

    // Charge les données si nécessaire
    private void loadFromIntent(){

        // Charge les données(actualisation) depuis intent
        Intent intent = getIntent();
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Si l'option d'actualisation est activé
        if ((isUpdate == true) && (itemHash != null)){
            // field1 holds the headset state position and field2 the include/exclude position,
            // both as text.
            HashMap<String, String> itemFields = (HashMap<String, String>)intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // Sélection de l'état du casque
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
                // Sélection mode inclus ou exclus
                TextFieldUtils.setValue(incExcSpinner, itemFields.get("field2"));
            }
        }
    }

    // Construit le HashMap des champs ajoutés par l'utilisateur
    private HashMap<String, String> buildFieldMap() {

        // Keys must match loadFromIntent; values are spinner positions, so reordering entries
        // changes what saved items mean.
        HashMap<String, String> fieldsMap = new HashMap<>();

        // Ajoute les champs au HashMap
        fieldsMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fieldsMap.put("field2", String.valueOf(incExcSpinner.getSelectedItemPosition()));

        // Renvoi le Hashmap construit
        return fieldsMap;
    }

    // Construit la valeur de la tache automatisation
    private String buildTaskValue(){
        // Positions are joined with no separator, so state 1 with exclude 0 gives "10" before
        // conversion; each position must stay a single digit for the parts to remain separable.
        return Conversions.encode(String.valueOf(stateSpinner.getSelectedItemPosition()) + String.valueOf(incExcSpinner.getSelectedItemPosition()));
    }

    // Construit la description de la tache automatisation
    private String buildDescription() {

        // Chaines à assembler
        String strInclude = getString(R.string.cond_desc_exclude);
        // Indexed by the state spinner position, so the array needs an entry for every spinner
        // row.
        String[] stateTaskDescription = getResources().getStringArray(R.array.cond_wired_headset_arrays);
        String strState;
        String result;

        // Si l'utilisateur veut inclure alors on change la chaîne
        if (incExcSpinner.getSelectedItemPosition() == 1) {
            strInclude = getString(R.string.cond_desc_include);
        }

        // Chaine formaté
        strState = stateTaskDescription[stateSpinner.getSelectedItemPosition()];
        // Produces the headset state text, " : ", then the include or exclude text.
        result = strState + " : " + strInclude;

        return result;
    }

    // A l'appuie du bouton retour
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Animation de sortie
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Au clic du bouton annulé
    public void onCancelButtonClick(@SuppressWarnings("unused") final View v) {
        setResult(Activity.RESULT_CANCELED,null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // A la création de la vue
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Crée l'activité de base
        super.onCreate(savedInstanceState);

        // Affiche l'interface de l'utilisateur
        setContentView(R.layout.task_cond_wired_headset);

        // Applique l'orientation définie par l'utilisateur
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Configure la toolbar supérieur pour qu'elle modifie l'ActionBar
        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        // Définit l'image du bouton du toolbar
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Affiche la toolbar
        setSupportActionBar(myAwesomeToolbar);

        // Assignation des variables
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);

        // Initialisation du spinner inclus / exclus
        incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // Include is the default for new items; a stored field2 overrides it in loadFromIntent.
        incExcSpinner.setSelection(1);

        // Charge les données disponible
        loadFromIntent();
    }

    // Au clic du bouton d'actionbar
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    // A la reprise de l'activité
    @Override
    public void onResume() {
        // Exécute la méthode originelle
        super.onResume();

        // Vérifie si des autorisations sont accordées
        showPermissionWarning(conditionType);
    }

    // Au clic du bouton validé
    public void onValidateButtonClick(@SuppressWarnings("unused") final View v) {

        // Prépare le résultat à renvoyé à l'activité mère
        Intent returnIntent = new Intent();
        // itemHash and itemUpdate are echoed back so the caller can match an edit to its existing
        // item.
        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", WiredHeadsetConditionActivity.conditionType);
        returnIntent.putExtra("itemTask", buildTaskValue());
        returnIntent.putExtra("itemDescription", buildDescription());
        returnIntent.putExtra("itemHash", itemHash);
        returnIntent.putExtra("itemUpdate", isUpdate);
        returnIntent.putExtra("itemFields", buildFieldMap());
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

package com.zendeno.nfctools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor for the Wi-Fi signal level condition; the chosen state, percentage and include/exclude
 * mode go back to the calling activity as intent extras.
 */
public class WifiLevelConditionActivity extends BasePermissionActivity {

    // Déclaration des variables globales
    private static final int conditionType = TaskType.TASK_COND_IS_WIFI_SIGNAL_LEVEL.id;
    private Spinner incExcSpinner; // Sélection inclus ou exclus
    private boolean isUpdate = false;
    private String itemHash = null;
    private Spinner stateSpinner = null; // Sélection de la méthode
    private TextView percentText = null;
    private SeekBar seekBar = null;
    private int minProgress = 0;
    private int maxProgress = 100;
    private int defaultProgress = 50;

    // Charge les données si nécessaire
    private void loadFromIntent(){

        // Initialisation du pourcentage
        seekBar.setMax(maxProgress);
        // The default is applied before reading the intent so that the percentage of an edited
        // item replaces it.
        seekBar.setProgress(defaultProgress);
        // The label is set directly because setProgress does not call the listener when the value
        // is unchanged.
        percentText.setText(String.valueOf(defaultProgress) + "%");

        // Charge les données(actualisation) depuis intent
        Intent intent = getIntent();
        // Stored fields load only when the update flag is true and a hash is present; otherwise
        // the defaults stay.
        isUpdate = intent.getBooleanExtra("itemUpdate", false);
        itemHash = intent.getStringExtra("itemHash");

        // Si l'option d'actualisation est activé
        if ((isUpdate == true) && (itemHash != null)){
            // field1 is the state position, field2 the percentage as text, field3 the
            // include/exclude position.
            HashMap<String, String> itemFields = (HashMap<String, String>)intent.getSerializableExtra("itemFields");
            if (itemFields != null) {
                // Sélection du type de méthode
                TextFieldUtils.setValue(stateSpinner, itemFields.get("field1"));
                // Réglage du pourcentage
                TextFieldUtils.setValue(seekBar, itemFields.get("field2"), maxProgress);
                // Sélection mode inclus ou exclus
                TextFieldUtils.setValue(incExcSpinner, itemFields.get("field3"));
            }
        }
    }

    // Construit le HashMap des champs ajoutés par l'utilisateur
    private HashMap<String, String> buildFieldMap() {

        // Keys must match loadFromIntent. Values are spinner positions, so reordering spinner
        // entries changes what saved items mean.
        HashMap<String, String> fieldsMap = new HashMap<>();

        // Ajoute les champs au HashMap
        fieldsMap.put("field1", String.valueOf(stateSpinner.getSelectedItemPosition()));
        fieldsMap.put("field2", String.valueOf(seekBar.getProgress()));
        fieldsMap.put("field3", String.valueOf(incExcSpinner.getSelectedItemPosition()));

        // Renvoi le Hashmap construit
        return fieldsMap;
    }

    // Construit la valeur de la tache automatisation
    private String buildTaskValue(){
        // Pipe-separated state position, percentage and include/exclude position; state 1 at 75%
        // with include gives "1|75|1".
        return  String.valueOf(stateSpinner.getSelectedItemPosition()) + "|" +
                String.valueOf(seekBar.getProgress()) + "|" +
                String.valueOf(incExcSpinner.getSelectedItemPosition());
    }

    // Construit la description de la tache automatisation
    private String buildDescription() {

        // Chaines à assembler
        String strInclude = getString(R.string.cond_desc_exclude);
        // Indexed by the state spinner position, so this array needs an entry for every spinner
        // row.
        String[] stateTaskDescription = getResources().getStringArray(R.array.level_state_arrays);
        String strState;
        String result;

        // Si l'utilisateur veut inclure alors on change la chaîne
        if (incExcSpinner.getSelectedItemPosition() == 1) {
            // Position 1 means include; any other position keeps the exclude text.
            strInclude = getString(R.string.cond_desc_include);
        }

        // Chaine formaté
        strState = stateTaskDescription[stateSpinner.getSelectedItemPosition()] + " " + String.valueOf(seekBar.getProgress()) + "%";
        // State text and percentage on the first line, include/exclude text on the second.
        result = strState + "\n" + strInclude;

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
        setContentView(R.layout.task_cond_wifi_level);

        // Applique l'orientation définie par l'utilisateur
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Configure la toolbar supérieur pour qu'elle modifie l'ActionBar
        Toolbar myAwesomeToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        // Définit l'image du bouton du toolbar
        myAwesomeToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Affiche la toolbar
        setSupportActionBar(myAwesomeToolbar);

        // Assignation des variables
        stateSpinner = (Spinner) findViewById(R.id.mySpinner);
        percentText = (TextView) findViewById(R.id.myPercent);
        seekBar = (SeekBar) findViewById(R.id.mySeekbar);

        // Détecte les mouvements de la barre
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Also fires for setProgress calls, so values loaded from the intent refresh the label
            // too.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Si petite valeur que le minimum accepté on égalise
                if(progress < minProgress){
                    progress = minProgress;
                    // This re-enters the callback with minProgress, which passes the check, so it
                    // recurses only once.
                    seekBar.setProgress(progress);
                }

                // Affiche le pourcentage en haut
                percentText.setText(String.valueOf(progress) + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Si le tracking de la barre est engagé
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Quand le toucher est relâché
            }
        });

        // Initialisation du spinner inclus / exclus
        incExcSpinner = (Spinner) findViewById(R.id.myIncExcSpinner);
        // Include is the default for new items; a stored field3 overrides it.
        incExcSpinner.setSelection(1);

        // Charge les données disponible
        loadFromIntent();
    }

    // Au clic du bouton d'actionBar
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
        // itemHash and itemUpdate go back as received, so the caller can match an edit to its
        // item; a new item returns a null hash.
        returnIntent.putExtra("requestMode", 2);
        returnIntent.putExtra("requestType", WifiLevelConditionActivity.conditionType);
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

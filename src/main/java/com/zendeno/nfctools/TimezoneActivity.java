package com.zendeno.nfctools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Editor for a time-zone task. The chosen zone ID is returned to the caller through the result
 * Intent, and field1 holds it for later edits.
 */
public class TimezoneActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_CONFIG_TIMEZONE.id;

    // Interface objects
    private Spinner stateSpinner;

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

        String pickedState = myFields.get("field1");

        // Compare et sélectionne dans le Spinner
        for (int n = 0; n < stateSpinner.getCount(); n++) {
            // The match is exact and case-sensitive. If the saved ID is not in this device's list,
            // nothing is selected and the spinner stays on its first entry.
            if (pickedState.equals((String) stateSpinner.getItemAtPosition(n))) {
                stateSpinner.setSelection(n);
                break;
            }
        }

    }


    /**
     * Récupère les champs pour enregistrement
     *
     * @return HashMap<String, String>
     */
    private HashMap<String, String> collectFields() {

        HashMap<String, String> fields = new HashMap<>();

        // The key must match the one loadItemState reads back.
        fields.put("field1", (String) stateSpinner.getSelectedItem());

        return fields;
    }



    /**
     * Ajoute une animation lors du retour
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must come right after the activity finishes so the slide replaces the default exit
        // animation.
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
        setContentView(R.layout.task_timezone);

        // Forçage de l'orientation selon la configuration
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Récupération et utilisation de la Toolbar personnalisée comme barre d'action
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);


        // ── An item list ─────────────────────────────────────────────────────────────────────
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        // The list holds every zone ID this device's TimeZone reports, in that order. Saved values
        // are matched against these exact strings.
        ArrayList<String> spinnerArray = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        // The adapter must be set before loadItemState runs, because that method searches the
        // spinner's items to restore the saved zone.
        stateSpinner.setAdapter(spinnerArrayAdapter);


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
     * Validation button
     *
     * @param myView a View
     */
    @SuppressWarnings("unused")
    public void onValidateButtonClick(android.view.View myView) {


        // Vérification
        String pickedState = (String) stateSpinner.getSelectedItem();
        if (pickedState.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_some_fields_are_incorrect));
            return;
        }


        // Prépare les données résultantes
        Intent myIntent = new Intent();
        myIntent.putExtra("requestMode", 2);
        myIntent.putExtra("requestType", taskType);
        // The zone ID serves as both the task string and the shown description.
        myIntent.putExtra("itemTask", pickedState);
        myIntent.putExtra("itemDescription", pickedState);
        // The hash and the update flag go back exactly as received, so the caller can tell an edit
        // from a new item.
        myIntent.putExtra("itemHash", itemHash);
        myIntent.putExtra("itemUpdate", isUpdate);
        myIntent.putExtra("itemFields", collectFields());

        setResult(RESULT_OK, myIntent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


}

package com.zendeno.nfctools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.zendeno.libs.commons.CoordinateValidator;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.libs.permission.mapping.TaskType;

import java.util.HashMap;

/**
 * Editor for a Wake-on-LAN task. It returns the broadcast IP and the MAC through the result
 * Intent, and keeps the raw field text for later edits.
 */
public class WolActivity extends BasePermissionActivity {

    // Task type
    private static final int taskType = TaskType.TASK_NETWORK_WOL.id;

    // Interface objects
    private EditText broadcastIpField;
    private EditText macField;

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
            // Only an edit that carries a hash reloads the fields.
            return;
        }

        //noinspection unchecked
        HashMap<String, String> myFields = (HashMap<String, String>) i.getSerializableExtra("itemFields");
        if (myFields == null) {
            return;
        }

        // Mise à jour des champs
        TextFieldUtils.setValue(broadcastIpField, myFields.get("field1"));
        TextFieldUtils.setValue(macField, myFields.get("field2"));
    }


    /**
     * Récupère les champs pour enregistrement
     *
     * @return HashMap<String, String>
     */
    private HashMap<String, String> collectFields() {

        HashMap<String, String> fields = new HashMap<>();

        fields.put("field1", broadcastIpField.getText().toString());
        // Stores the MAC as typed. Upper-casing applies only to the task and description, so a
        // reload shows the original case.
        fields.put("field2", macField.getText().toString());

        return fields;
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
        setContentView(R.layout.task_wol);

        // Forçage de l'orientation selon la configuration
        setRequestedOrientation(AppConfig.getInstance().getScreenOrientation(getApplicationContext()));

        // Récupération et utilisation de la Toolbar personnalisée comme barre d'action
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(toolbar);


        // Certaines infos (champs)
        broadcastIpField = (EditText) findViewById(R.id.myBroadcastIP);
        macField = (EditText) findViewById(R.id.myMAC);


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
    @SuppressLint("DefaultLocale")
    public void onValidateButtonClick(android.view.View myView) {

        // ── Récupère les informations ────────────────────────────────────────────────────────
        String myBroadcastIP = broadcastIpField.getText().toString();
        // The MAC is upper-cased before validation and output. For example, "aa:bb:cc:dd:ee:ff" is
        // checked and sent as "AA:BB:CC:DD:EE:FF".
        String myMAC = macField.getText().toString().toUpperCase();


        // ── Vérifications ────────────────────────────────────────────────────────────────────
        if (myMAC.isEmpty()) {
            // The empty case is checked first so it gets its own message rather than the
            // invalid-format one.
            DialogUtils.showMessage(this, getString(R.string.err_mac_address_is_empty));
            return;
        }

        if (!CoordinateValidator.isValidMacAddress(myMAC) && !myMAC.isEmpty()) {
            DialogUtils.showMessage(this, getString(R.string.err_incorrect_mac_address));
            return;
        }

        // The broadcast IP is checked only after the MAC passes.
        if (!CoordinateValidator.isValidIpAddress(myBroadcastIP)) {
            DialogUtils.showMessage(this, getString(R.string.err_incorrect_broadcast_ip));
            return;
        }


        // ── Prepare les données du résultat ──────────────────────────────────────────────────
        String tmpTask = myBroadcastIP + "|" + myMAC;
        String tmpDescription = myBroadcastIP + " - " + myMAC;

        Intent myIntent = new Intent();
        myIntent.putExtra("requestMode", 2);
        myIntent.putExtra("requestType", taskType);
        myIntent.putExtra("itemTask", tmpTask);
        myIntent.putExtra("itemDescription", tmpDescription);
        // The hash and the update flag go back exactly as received, so the caller can tell an edit
        // from a new item.
        myIntent.putExtra("itemHash", itemHash);
        myIntent.putExtra("itemUpdate", isUpdate);
        myIntent.putExtra("itemFields", collectFields());


        // ── Résultat de l'activité ───────────────────────────────────────────────────────────
        setResult(RESULT_OK, myIntent);
        // setResult comes before finish so the caller receives the data. The transition call after
        // it replaces the default exit animation.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


}

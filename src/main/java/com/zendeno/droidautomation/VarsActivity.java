package com.zendeno.droidautomation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.commons.TextFieldUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.HashMap;

// Activite : ajout de variable utilisateur
public class VarsActivity extends AppCompatActivity {

    // Nom de la variable
    private String variableName = null;

    // UI
    private EditText nameField;
    private EditText valueField;

    // Chargement des variables
    private void loadVariable(){

        // Edit mode is used only when the intent's "NAME" names an existing variable. Otherwise
        // the form stays blank for a new variable.
        CoreSettings _settings = CoreSettings.getInstance();

        // Obtention du nom de la variable
        variableName = this.getIntent().getStringExtra("NAME");

        if(variableName != null){

            // On verifie que la variable existe bien...
            if(_settings.hasUserVariable(variableName)){

                // On charge les donnees
                HashMap<String, String> _varContent = _settings.getUserVariable(variableName);

                if(_varContent != null){

                    // Ok, on peut charger les donnees et les afficher
                    // a l'ecran.
                    TextFieldUtils.setValue(nameField, _varContent.get("NAME"));
                    // The stored map uses the same "NAME" and "VALUE" keys that this screen
                    // returns as extras.
                    TextFieldUtils.setValue(valueField, _varContent.get("VALUE"));

                    // Le champ est desactive, on ne peut plus le modifier.
                    nameField.setEnabled(false);
                }
            }
        }
    }

    // Gestion du bouton Back
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Lors de l'appui sur le bouton annuler
    public void onCancelButtonClick(View view){
        // Cancel returns no data. The list screen only reacts to RESULT_OK.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // Initialisation
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vars_layout);

        // Get Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Set it as action bar
        setSupportActionBar(toolbar);

        // Reference vers les champs du formulaire
        nameField = (EditText) findViewById(R.id.myName);
        valueField = (EditText) findViewById(R.id.myValue);

        // Filtre d'entree : lettres et chiffres uniquement
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // The check covers the whole inserted span. If any character is not a letter or digit,
            // the entire span is rejected. For example, pasting "AB-1" inserts nothing, while
            // typing "a" is kept. This filter runs before AllCaps, so lowercase letters pass here
            // and are upper-cased afterwards.
            boolean keepOriginal = true;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isLetterOrDigit(c))
                    keepOriginal = false;
            }
            // Per the InputFilter contract, null keeps the input as typed and "" discards it.
            if (keepOriginal)
                return null;
            else {
                return "";
            }
        };

        // Filtre pour la saise de la variable
        nameField.setFilters(new InputFilter[] { filter, new InputFilter.AllCaps() });

        // Chargement de la variable (si elle existe...)
        loadVariable();
    }

    // Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Lors de l'appui sur le bouton de validation
    public void onValidateButtonClick(View view){

        String _name = nameField.getText().toString();
        String _value = valueField.getText().toString();

        // Both fields are required. Whitespace-only text counts as filled.
        if(_name.isEmpty() || _value.isEmpty()){
            DialogUtils.showDialog(this, getString(
                    R.string.err_some_fields_are_empty));
        } else {

            // Verifie si la variable n'existe pas encore
            if(CoreSettings.getInstance().hasUserVariable(_name) && nameField.isEnabled()){
                // The duplicate check applies only while the name field is enabled, that is, when
                // adding. In edit mode the name already exists and its value is replaced.
                DialogUtils.showDialog(this, getString(
                        R.string.err_user_var_already_exist));
            } else {

                // Resultat
                Intent returnIntent = new Intent();
                // This screen stores nothing itself. The caller saves the returned pair.
                returnIntent.putExtra("NAME", _name);
                returnIntent.putExtra("VALUE", _value);
                setResult(RESULT_OK,returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }

        }

    }
}

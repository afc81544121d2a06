package com.zendeno.droidautomation;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.Conversions;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.CoreSettings;

import java.util.ArrayList;
import java.util.HashMap;

// Gestion des variables
public class VarsListActivity extends AppCompatActivity
        implements ItemListener,
        VarsDialogFragment.VarsDialogListener {

    // Les vues
    private ListView listView;
    private ThumbnailAdapter adapter;

    // Variables contenant les donnees
    private ArrayList<ListItem> items;
    /**
     * Rebuilt by loadVariables after every add, edit or delete. Row titles are the "NAME" values.
     */
    private ArrayList<HashMap<String, String>> variables;

    // Variable de selection de champ
    private String targetField;
    /**
     * This is passed back to the caller untouched, and is -1 when the intent gives none. A
     * non-empty targetField switches the screen to picker mode.
     */
    private int selectionField;

    // Boite de dialogue communiquant avec le menu
    private VarsDialogFragment dialogFragment;

    // Creation d'un objet de liste
    private ListItem createItem(int _id, int _drawable, String _title, String _subtitle){
        // Every row shows a trailing menu icon.
        ListItem newItem = new ListItem();
        newItem.setFlags(_id);
        newItem.setIconResource(_drawable);
        newItem.setRightIconResource(
                R.drawable.action_menu_vertical_black);
        newItem.setTitle(_title);
        newItem.setSubtitle(_subtitle);
        return newItem;
    }

    // Remplissage de la liste des variables
    private void loadVariables(){

        // _id follows the order returned by getUserVariables.
        int _id = 0;

        // Variables locales
        String _varName;
        String _varValue;

        items = new ArrayList<>();
        variables = new ArrayList<>();

        // Obtention de la liste des variables utilisateur
        variables = CoreSettings.getInstance().getUserVariables();

        // Remplissage de la liste
        for(HashMap<String, String> _options : variables){

            _varName = _options.get("NAME");
            // The value is shortened to 100 characters for the subtitle only. The stored value is
            // left as is.
            _varValue = Conversions.shorten(_options.get("VALUE"), 100, true);

            items.add(createItem(_id,
                    R.drawable.user_vars, _varName, _varValue));

            _id++;
        }

        // Recuperation de la listview
        listView = (ListView) findViewById(
            R.id.mylistview_vars_list);

        // Creation de la liste (avec items)
        adapter = new ThumbnailAdapter(
                getApplicationContext(), items);

        // Set listener
        adapter.setListener(this);
        // A new adapter replaces all rows, so this method also serves as the refresh after a
        // change.
        listView.setAdapter(adapter);
    }

    // Affiche la boite de dialogue d'une variable
    public void showVarsDialog(int _id, HashMap<String, String> _data){

        int _dialogID;
        _dialogID = _id;

        // Refermeture eventuelle du dialog
        if(dialogFragment != null){
            // The previous dialog is dismissed and the tagged fragment removed, so only one
            // "varsDialog" is ever shown.
            dialogFragment.dismiss();
        }

        // On creer un FragmentTransaction
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("varsDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // On s'assure que le titre n'est pas null
        if(_data.get("dialog_title") == null){
            // This writes into the caller's map, which the dialog then reads.
            _data.put("dialog_title", getString(
                    R.string.user_variables));
        }

        // Id de la boite de dialogue
        if(_dialogID == 0){
            // An id of 0 selects the default layout.
            _dialogID = R.layout.dialog_vars;
        }

        dialogFragment = null;
        // newInstance stores the data and layout in static fields of VarsDialogFragment, shared by
        // all instances. The latest call wins.
        dialogFragment = VarsDialogFragment.newInstance(_dialogID, _data);
        dialogFragment.setListener(this);
        dialogFragment.show(ft, "varsDialog");
    }

    // Quand l'utilisateur selectionne une variable.
    @Override
    public void onItemClick(ListItem item) {
        // Si un champ cible est fourni, on renvoie la variable
        if((targetField != null) && ((targetField.isEmpty()) == false)){
            // In picker mode the title is wrapped as a placeholder. For example, variable CITY
            // returns "{VAR_CITY}", along with the target field and selection position. An empty
            // title does nothing.
            String _result = item.getTitle();

            if((_result != null) && ((_result.isEmpty()) == false)){

                // Formatage du titre de la variable
                _result = "{VAR_" + _result + "}";

                // Resultat
                Intent returnIntent = new Intent();
                returnIntent.putExtra("kTargetField", targetField);
                returnIntent.putExtra("kSelectionField", selectionField);
                returnIntent.putExtra("kResultValue", _result);
                setResult(RESULT_OK,returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        } else {
            // Sinon, on affiche le dialogue avec "Modifier/Supprime/etc.."
            showVariableDialog(item.getTitle());
        }
    }

    // Ouverture du formulaire
    public void showVariableDialog(String _variableTitle){

        // Creation de la map qui contient les parametres du dialog
        HashMap<String, String> data = new HashMap<>();
        data.put("dialog_title", getString(
                R.string.user_variables));
        // The variable name travels in "dialog_description". The select, edit and delete callbacks
        // read it back from this key.
        data.put("dialog_description", _variableTitle);

        // Et on affiche la boite de dialogue.
        showVarsDialog(R.layout.dialog_vars, data);
    }

    // Quand l'utilisateur clic sur la variable
    @Override
    public void onRightIconClick(ListItem item) {
        // Affichage du formulaire
        showVariableDialog(item.getTitle());
    }

    // Boite de dialogue -> Variable selectionnee
    @Override
    public void onVariableSelected(HashMap<String, String> options) {

        // Recuperation des items
        String _varName = options.get("dialog_description");

        // Si la variable n'est pas nulle..
        if((_varName != null) && ((_varName.isEmpty()) == false)){

            // Fermeture du dialog
            if(dialogFragment != null){
                dialogFragment.dismiss();
            }

            // Construction du nom de la variable (format)
            _varName = "{VAR_" + _varName + "}";

            // Resultat
            Intent returnIntent = new Intent();
            // Same result format as onItemClick. When no target field was given, targetField is
            // null and selectionField is -1.
            returnIntent.putExtra("kTargetField", targetField);
            returnIntent.putExtra("kSelectionField", selectionField);
            returnIntent.putExtra("kResultValue", _varName);
            setResult(RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    // Boite de dialogue -> Modification de variable
    @Override
    public void onVariableEdit(HashMap<String, String> options) {

        String _varName = options.get("dialog_description");

        // Si la variable n'est pas nulle..
        if((_varName != null) && ((_varName.isEmpty()) == false)){

            // Fermeture du dialog
            if(dialogFragment != null){
                dialogFragment.dismiss();
            }

            // On charge la fenetre de modification de la variable.
            Intent i = new Intent(VarsListActivity.this, VarsActivity.class);
            // Request code 1 is shared with the add button. onActivityResult handles both cases by
            // saving the returned pair.
            i.putExtra("NAME", _varName);
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    // Boite de dialogue -> Suppression de variable
    @Override
    public void onVariableDelete(HashMap<String, String> options) {

        String _varName = options.get("dialog_description");

        // Si la variable n'est pas nulle..
        if((_varName != null) && ((_varName.isEmpty()) == false)){

            // Fermeture du dialog
            if(dialogFragment != null){
                dialogFragment.dismiss();
            }

            final String _finalVarName = _varName;

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removal happens only after confirmation, and the list is then rebuilt.
                        CoreSettings.getInstance().removeUserVariable(_finalVarName);
                        loadVariables();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //nothing
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.vars_dialog_remove_description)).
                    setPositiveButton(getString(R.string.yes), dialogClickListener).
                    setNegativeButton(getString(R.string.no), dialogClickListener)
                    .setIcon(R.drawable.icon_del)
                    .setTitle(getString(R.string.vars_dialog_remove_title))
                    .show();
        }
    }

    @Override
    public void onDialogCancel() {
        // rien de special...
    }

    @Override
    public void onDialogDismiss() {
        // This is called from the dialog's Cancel button and closes the dialog shown last.
        dialogFragment.dismiss();
    }

    // Lancé quand l'activité VarsActivity revient...
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Verification qu'il y a des donnees
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {

            String _varName = data.getStringExtra("NAME");
            String _varValue = data.getStringExtra("VALUE");

            // Si les données ne sont pas null...
            if((_varName != null) && ((_varValue.isEmpty()) == false)){
                CoreSettings _settings = CoreSettings.getInstance();
                // Saving under an existing name replaces its value. Edit mode relies on this
                // because the name field cannot change.
                _settings.setUserVariable(_varName, _varValue);
                loadVariables();
            } else {
                DialogUtils.showDialog(this, getString(
                        R.string.error));
            }
        }
    }


    // Ajout de variable avec le boutton
    public void onAddVariableButton(View view) {

        // Chargement de la fenêtre de modification
        Intent i = new Intent(VarsListActivity.this, VarsActivity.class);
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    // Fermeture de l'activité
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vars_list);

        // Get Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        // Set it as action bar
        setSupportActionBar(toolbar);

        Intent _intent = getIntent();

        // Si d'autres parametres sont passes la... (dans le cas
        // d'une selection de variable).
        if(_intent != null){
            targetField = _intent.getStringExtra("kTargetField");
            // -1 means the caller gave no selection position.
            selectionField = _intent.getIntExtra("kSelectionField", -1);
        }

        // Chargement de la liste de variables (contenant les variables utilisateur)
        loadVariables();

        // A dialog restored after a rotation answers this new screen.
        dialogFragment = (VarsDialogFragment) getFragmentManager().findFragmentByTag("varsDialog");
        if(dialogFragment != null){
            dialogFragment.setListener(this);
        }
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

    // Gestion de la sauvegarde
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // No extra state is kept. On recreation, onCreate rereads the picker extras from the
        // intent, reloads the list and reattaches a restored dialog.
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Lorsqu'on essaie de sauvegarder l'état de l'activité.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}

package com.zendeno.droidautomation;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

// Gestion de la fenetre des variables utilisateur
public class VarsDialogFragment extends DialogFragment {

    // Interface d'échange
    public static interface VarsDialogListener {
        /**
         * Every callback receives the same map that was given to newInstance. The host reads the
         * variable name from "dialog_description".
         */
        void onVariableSelected(HashMap<String, String> options);
        void onVariableEdit(HashMap<String, String> options);
        void onVariableDelete(HashMap<String, String> options);
        void onDialogCancel();
        void onDialogDismiss(); // Fermeture du dialogue
    }

    // Les vues
    private Button selectButton;
    private Button editButton;
    private Button deleteButton;
    private Button cancelButton;
    private TextView descriptionView;

    // Listener
    public VarsDialogListener listener;

    // Variables
    private static HashMap<String, String> dialogData;
    /**
     * These are static, so every instance shares the values from the latest newInstance call.
     */
    private static int dialogLayout;

    // Constructeur
    public VarsDialogFragment(){

    }

    // Creation d'un objet
    public static VarsDialogFragment newInstance(int _layout, HashMap<String, String> _data) {
        // Creation du fragment
        VarsDialogFragment f = new VarsDialogFragment();

        // Assignation des items (d'un coup..)
        dialogData = _data;
        // This overwrites data held for any dialog that is already showing.
        dialogLayout = _layout;
        return f;
    }

    // Definition du listener
    public void setListener(VarsDialogListener _listener){
        this.listener = _listener;
    }

    // Definition du titre
    public void setDialogTitle(String _title){
        // getDialog() returns a dialog only once it has been created, which is why this is called
        // from onCreateView.
        getDialog().setTitle(_title);
    }

    // Lors de l'annulation
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a tap outside the dialog ends up here. The Cancel button calls onDialogDismiss
        // instead.
        if (listener != null) {
            listener.onDialogCancel();
        }
    }

    // Creation de la fenetre de dialogue
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Layout par defaut de la Dialog
        if(dialogLayout == 0){
            // This fallback also updates the shared static layout.
            dialogLayout = R.layout.dialog_vars;
        }

        View v = inflater.inflate(dialogLayout, container, false);

        // Initialisation des elements du formulaire (defaut)
        selectButton = (Button) v.findViewById(R.id.select_button);
        editButton = (Button) v.findViewById(R.id.edit_button);
        deleteButton = (Button) v.findViewById(R.id.delete_button);
        // The layout must contain all five ids, because each view is used below without a null
        // check.
        cancelButton = (Button) v.findViewById(R.id.dialog_cancel_button);
        descriptionView = (TextView) v.findViewById(R.id.var_description);

        // Et on rend la description de la variable scrollable....
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        // Listeners d'evenements...
        // Annuler -> Fermeture dur dialogue
        cancelButton.setOnClickListener(view -> listener.onDialogDismiss());

        // Selection de la variable
        selectButton.setOnClickListener(view -> listener.onVariableSelected(dialogData));

        // Modification de la variable
        editButton.setOnClickListener(view -> listener.onVariableEdit(dialogData));

        // Suppression de la variable
        deleteButton.setOnClickListener(view -> listener.onVariableDelete(dialogData));

        // On recupere le titre
        String _dialogTitle = dialogData.get("dialog_title");
        String _dialogDescription = dialogData.get("dialog_description");

        if(_dialogTitle != null){
            // Button handlers read listener when clicked, so setListener must be called before the
            // user can press a button.
            setDialogTitle(_dialogTitle);
        }

        // On mets la description...
        if(_dialogDescription != null){
            descriptionView.setText(_dialogDescription);
        }

        return v;
    }
}

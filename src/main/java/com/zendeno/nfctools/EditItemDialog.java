/*
 * Shows a row-action dialog fragment whose layout and options travel in its arguments, and passes
 * the same options map to the Listener from every button. newInstance must be used so the
 * arguments exist before onCreateView reads them. setListener must be called before a button is
 * pressed, because the click handlers call the listener without a null check. Only the Cancel
 * button leads to closeDialog.
 */
package com.zendeno.nfctools;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

/**
 * Action dialog for one row of a profile's trigger or task list. The options map carries the row's
 * hash under "dialog_hash_record" and goes back unchanged to every button callback. The options
 * "dialog_hide_edit", "dialog_hide_up", "dialog_hide_down" and "dialog_hide_duplicate" set to
 * "true" hide that button.
 */
public class EditItemDialog extends DialogFragment {

    /**
     * Button callbacks. The buttons call them as follows: Edit onEditClick, Up onEnableClick, Down
     * onDisableClick, Duplicate onMoveUpClick, Remove onRemoveClick, Cancel closeDialog. Back or a
     * tap outside the dialog calls onDialogDismiss.
     */
    public interface Listener {
        void onEditClick(HashMap<String, String> dialogOptions);
        void onEnableClick(HashMap<String, String> dialogOptions);
        void onDisableClick(HashMap<String, String> dialogOptions);
        void onMoveUpClick(HashMap<String, String> dialogOptions);
        void onRemoveClick(HashMap<String, String> dialogOptions);
        void onDialogDismiss();
        void closeDialog();
    }

    /**
     * These are the keys under which newInstance stores the layout and the options and
     * onCreateView reads them back.
     */
    private static final String ARG_LAYOUT = "dialog_layout";
    private static final String ARG_OPTIONS = "dialog_options";

    /**
     * The listener is not part of the arguments, so it is lost when the system recreates the
     * fragment and must be set again.
     */
    private Listener listener;

    /**
     * The layout and the options are kept in the fragment's arguments, so each dialog keeps its
     * own.
     */
    public static EditItemDialog newInstance(int layout, HashMap<String, String> options) {
        EditItemDialog dialog = new EditItemDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        // HashMap is Serializable, so the whole map goes into the Bundle and comes back through
        // getSerializable.
        args.putSerializable(ARG_OPTIONS, options);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // With no listener set, a cancel is simply ignored.
        if (listener != null) {
            listener.onDialogDismiss();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, which also selects the default layout below.
        int layout = getArguments().getInt(ARG_LAYOUT);
        // The map is read once and captured by every click handler, so all the buttons pass the
        // same instance.
        final HashMap<String, String> options = (HashMap<String, String>) getArguments().getSerializable(ARG_OPTIONS);

        // A layout of 0 selects the default one
        if (layout == 0) {
            layout = R.layout.dialog_record;
        }

        // attachToRoot is false because the fragment itself attaches the returned view.
        View view = inflater.inflate(layout, container, false);

        // The chosen layout must contain all six button ids, or the setOnClickListener calls below
        // fail on null.
        Button editButton = (Button) view.findViewById(R.id.dialog_edit_button);
        Button upButton = (Button) view.findViewById(R.id.dialog_up_button);
        Button downButton = (Button) view.findViewById(R.id.dialog_down_button);
        Button duplicateButton = (Button) view.findViewById(R.id.dialog_duplicate_button);
        Button removeButton = (Button) view.findViewById(R.id.dialog_remove_button);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);

        editButton.setOnClickListener(v -> listener.onEditClick(options));
        upButton.setOnClickListener(v -> listener.onEnableClick(options));
        downButton.setOnClickListener(v -> listener.onDisableClick(options));
        duplicateButton.setOnClickListener(v -> listener.onMoveUpClick(options));
        removeButton.setOnClickListener(v -> listener.onRemoveClick(options));
        cancelButton.setOnClickListener(v -> listener.closeDialog());

        // Hide the buttons the caller asked to hide
        if ("true".equals(options.get("dialog_hide_edit"))) {
            // The value is compared with exactly "true", so "TRUE" or a missing key keeps the
            // button. options itself must not be null.
            editButton.setVisibility(View.GONE);
        }
        if ("true".equals(options.get("dialog_hide_up"))) {
            upButton.setVisibility(View.GONE);
        }
        if ("true".equals(options.get("dialog_hide_down"))) {
            downButton.setVisibility(View.GONE);
        }
        if ("true".equals(options.get("dialog_hide_duplicate"))) {
            duplicateButton.setVisibility(View.GONE);
        }

        // Remove and Cancel have no hide option.
        return view;
    }
}

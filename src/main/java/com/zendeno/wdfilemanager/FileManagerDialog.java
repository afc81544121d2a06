/*
 * Shows a dialog fragment with Open, Select and Cancel buttons for one file manager entry, driven
 * by a string map of parameters. A caller builds it with create, which stores the layout and the
 * map, and then sets a DialogListener. onCreateView inflates the layout, hides Open or Select when
 * their keys are absent, and fills in the title and description. Button clicks and cancellation go
 * back to the listener, and Open and Select pass the same map, so the listener decides what to do
 * with the path values in it.
 */
package com.zendeno.wdfilemanager;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendeno.droidautomation.R;

import java.util.HashMap;

public class FileManagerDialog extends DialogFragment
{
    /**
     * Static factory. The values land in static fields, so the last call to create decides the
     * layout and parameters that every instance uses.
     */
    public static FileManagerDialog create(int layoutId, HashMap<String, String> params)
    {
        FileManagerDialog dialog = new FileManagerDialog();

        dialog.dialogParams = params;
        dialog.layoutId = layoutId;

        return dialog;
    }

    public void setListener(DialogListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the title on the framework Dialog, so it must run after that Dialog exists, as it does
     * by the time onCreateView calls it.
     */
    public void setDialogTitle(String title)
    {
        getDialog().setTitle(title);
    }

    @Override 
    public void onCancel(DialogInterface dialog)
    {
        // A back press or an outside touch lands here. The Cancel button reports through
        // onDialogCancelClicked instead.
        if(listener != null)
            listener.onDialogCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Default layoutId
        if(layoutId == 0)
            layoutId = R.layout.file_manager_dialog;

        // Inflate the view
        View view = inflater.inflate(layoutId, container, false);

        openButton = (Button)view.findViewById(R.id.dialog_open_button);
        selectButton = (Button)view.findViewById(R.id.dialog_select_button);
        cancelButton = (Button)view.findViewById(R.id.dialog_cancel_button);
        descriptionView = (TextView)view.findViewById(R.id.dialog_description);

        // Add listeners for dialog buttons
        cancelButton.setOnClickListener(v -> listener.onDialogCancelClicked());

        openButton.setOnClickListener(v -> listener.onOpenRequested(dialogParams));

        selectButton.setOnClickListener(v -> listener.onSelectRequested(dialogParams));

        // Only the presence of the key matters: any non-null value, such as a path, keeps the
        // button visible.
        if(dialogParams.get("dialog_open") == null)
            openButton.setVisibility(View.GONE);
        if(dialogParams.get("dialog_select") == null)
            selectButton.setVisibility(View.GONE);

        // Default title and description
        String title = dialogParams.get("dialog_title");
        String description = dialogParams.get("dialog_description");

        if(title != null)
            setDialogTitle(title);

        if(description != null)
            descriptionView.setText(description);

        return view;
    }

    public interface DialogListener
    {
        public abstract void onOpenRequested(HashMap<String, String> params);

        public abstract void onSelectRequested(HashMap<String, String> params);

        public abstract void onDialogCancelled();

        public abstract void onDialogCancelClicked();
    }

    // Private variables
    private Button openButton;
    private Button selectButton;
    private Button cancelButton;
    private TextView descriptionView;
    public DialogListener listener;
    /**
     * These are static, so all instances share them, and they keep their values when the framework
     * recreates the fragment through its no-argument constructor in the same process.
     */
    private static int layoutId;
    private static HashMap<String, String> dialogParams;
}

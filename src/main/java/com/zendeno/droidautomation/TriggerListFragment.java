/*
 * Lists a profile's triggers in a pager page and routes each item's actions back to the host
 * MainProfileActivity. The activity pushes rows in through showTriggers once the view exists.
 * Tapping a row or its right icon asks the activity to show a record dialog, whose options map
 * carries the row's hash and which buttons to hide. The dialog callbacks read that hash back, call
 * the matching activity method and then dismiss the dialog through the activity. The host must be
 * a MainProfileActivity, since every activity call goes through a cast.
 */
package com.zendeno.droidautomation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeno.droidautomation.model.TriggerType;
import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.core.AppConfig;
import com.zendeno.nfctools.EditItemDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TriggerListFragment extends Fragment implements ItemListener, EditItemDialog.Listener {

    private View rootView;
    private AppConfig core;
    /**
     * False from view creation until showTriggers has bound a list to the new view.
     */
    private boolean loaded = false;
    private ListView triggerList;
    private ThumbnailAdapter triggerAdapter;
    private TextView helpView;

    /**
     * Option values are strings, so each flag is stored as "true". Moving up, moving down and
     * duplicating are hidden for every trigger.
     */
    private void showRecordDialog(ListItem listItem) {
        MainProfileActivity activity = (MainProfileActivity) getActivity();
        String hash = listItem.getAction();
        // Prepare dialog options
        HashMap<String, String> dialogOptions = new HashMap<String, String>();
        dialogOptions.put("dialog_hash_record", hash);
        // Matches the item's flags against TriggerType values. For these five types the edit
        // button is hidden, so they can only be removed.
        if (listItem.getFlags() == TriggerType.TRIGGER_BATTERY_LOW.typeValue
            || listItem.getFlags() == TriggerType.TRIGGER_BOOT.typeValue
            || listItem.getFlags() == TriggerType.TRIGGER_WIFI_NETWORK_CONNECTED_ALL.typeValue
            || listItem.getFlags() == TriggerType.TRIGGER_WIFI_NETWORK_DISCONNECTED_ALL.typeValue
            || listItem.getFlags() == TriggerType.TRIGGER_UNLOCK.typeValue) {
            dialogOptions.put("dialog_hide_edit", String.valueOf(true));
        }
        dialogOptions.put("dialog_hide_up", String.valueOf(true));
        dialogOptions.put("dialog_hide_down", String.valueOf(true));
        dialogOptions.put("dialog_hide_duplicate", String.valueOf(true));
        // Show dialog in main activity
        activity.showRecordDialog(R.layout.dialog_record, dialogOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.section_triggers, container, false);
        // Reset because a recreated view has no adapter yet; rows reappear only after the activity
        // calls showTriggers again.
        loaded = false;
        core = AppConfig.getInstance();
        return rootView;
    }

    @Override
    public void onItemClick(ListItem listItem) {
        if (listItem != null) {
            showRecordDialog(listItem);
        }
    }

    /**
     * Can only be called after onCreateView, since it looks its views up in rootView. A new
     * adapter replaces any earlier one.
     */
    public void showTriggers(ArrayList<ListItem> triggerListItems) {
        triggerList = (ListView) rootView.findViewById(R.id.mylistview_section0);
        triggerAdapter = new ThumbnailAdapter(rootView.getContext(), triggerListItems);
        triggerAdapter.setListener(this);
        triggerList.setAdapter(triggerAdapter);
        loaded = true;
        helpView = (TextView) rootView.findViewById(R.id.my_trigger_help);
        // With no triggers, the help text gets a hand-up icon on the right and right alignment;
        // otherwise it gets an arrow icon on the left and left alignment.
        if (triggerListItems.isEmpty()) {
            helpView.setText(getString(R.string.triggers_help1));
            helpView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.hand_up), null);
            helpView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            helpView.setText(getString(R.string.triggers_help2));
            helpView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.below_arrow), null, null, null);
            helpView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    @Override
    public void onEditClick(HashMap<String, String> dialogOptions) {
        // The value is the record hash that showRecordDialog put there. Without it, the dialog is
        // closed and nothing is edited.
        final String title = dialogOptions.get("dialog_hash_record");
        if (title != null) {
            MainProfileActivity activity = (MainProfileActivity) getActivity();
            activity.editTrigger(title);
        }
        closeDialog();
    }

    @Override
    public void onDialogDismiss() {
    }

    @Override
    public void closeDialog() {
        // Dismissal goes through the activity, which showed the dialog.
        MainProfileActivity activity = (MainProfileActivity) getActivity();
        activity.dismissRecordDialog();
    }

    @Override
    public void onRightIconClick(ListItem listItem) {
        showRecordDialog(listItem);
    }

    @Override
    public void onEnableClick(HashMap<String, String> dialogOptions) {
        // Passes the hash to the activity's moveTriggerUp and then closes the dialog; a missing
        // hash still closes it.
        final String title = dialogOptions.get("dialog_hash_record");
        if (title != null) {
            MainProfileActivity activity = (MainProfileActivity) getActivity();
            activity.moveTriggerUp(title);
        }
        closeDialog();
    }

    @Override
    public void onMoveUpClick(HashMap<String, String> dialogOptions) {
    }

    @Override
    public void onDisableClick(HashMap<String, String> dialogOptions) {
        // Passes the hash to moveTriggerDown, following the same pattern as onEnableClick.
        final String title = dialogOptions.get("dialog_hash_record");
        if (title != null) {
            MainProfileActivity activity = (MainProfileActivity) getActivity();
            activity.moveTriggerDown(title);
        }
        closeDialog();
    }

    @Override
    public void onRemoveClick(HashMap<String, String> dialogOptions) {
        // Removes the trigger identified by the hash through the activity, then closes the dialog.
        final String title = dialogOptions.get("dialog_hash_record");
        if (title != null) {
            MainProfileActivity activity = (MainProfileActivity) getActivity();
            activity.removeTrigger(title);
        }
        closeDialog();
    }

}

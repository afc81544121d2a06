/*
 * Displays one profile's task list and turns taps into task commands for the host activity.
 * updateItems installs a ThumbnailAdapter over the list it is given and keeps that same list, so a
 * tapped item's index tells whether it is first or last. A tap builds an option map that hides the
 * edit, up or down buttons that do not apply, and asks MainProfileActivity to show the dialog. The
 * dialog's button callbacks read the task hash back from that map, forward it to the activity and
 * then close the dialog. The host must be a MainProfileActivity, and updateItems needs the view
 * from onCreateView.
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

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.TaskCatalog;
import com.zendeno.libs.permission.mapping.TaskType;
import com.zendeno.nfctools.EditItemDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one profile's tasks, in run order. Each item's action holds the task hash, and every
 * dialog callback passes that hash back to MainProfileActivity.
 */
public class TaskListFragment extends Fragment implements ItemListener, EditItemDialog.Listener {

    private View rootView;
    /**
     * The list the adapter shows. updateItems replaces this reference rather than copying into it,
     * so indexOf in showTaskDialog sees the displayed order. It stays empty until the first
     * update.
     */
    private ArrayList<ListItem> taskItems = new ArrayList<>();

    private void showTaskDialog(ListItem listItem) {
        MainProfileActivity activity = (MainProfileActivity) getActivity();
        // indexOf relies on ListItem equality and gives -1 for an item not in the list, which the
        // first check below treats like position 0. With three items, position 2 hides only down;
        // with one item, both up and down are hidden.
        int position = taskItems.indexOf(listItem);
        // Prepare dialog options
        HashMap<String, String> dialogOptions = new HashMap<String, String>();
        // Every button callback reads the task hash back under this key.
        dialogOptions.put("dialog_hash_record", listItem.getAction());
        // Tasks without a settings screen have nothing to edit
        if (TaskCatalog.getActivityClass(TaskType.fromId(listItem.getFlags())) == null) {
            dialogOptions.put("dialog_hide_edit", String.valueOf(true));
        }
        // The first task cannot move up, the last one cannot move down
        if (position <= 0) {
            dialogOptions.put("dialog_hide_up", String.valueOf(true));
        }
        if (position == taskItems.size() - 1) {
            dialogOptions.put("dialog_hide_down", String.valueOf(true));
        }
        // Show dialog in main activity
        activity.showTaskDialog(R.layout.dialog_record, dialogOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that updateItems can find the list and help views later.
        rootView = inflater.inflate(R.layout.section_tasks, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(ListItem listItem) {
        if (listItem != null) {
            showTaskDialog(listItem);
        }
    }

    @Override
    public void onRightIconClick(ListItem listItem) {
        if (listItem != null) {
            showTaskDialog(listItem);
        }
    }

    /**
     * Looks views up in rootView, so it must run after onCreateView. An empty list shows help1
     * with the hand_up icon on the right; otherwise it shows help2 with the arrow on the left.
     */
    public void updateItems(ArrayList<ListItem> taskListItems) {
        taskItems = taskListItems;
        ListView taskList = (ListView) rootView.findViewById(R.id.mylistview_section1);
        // A new adapter is made on every call and bound to this fragment, so taps on any row come
        // back to onItemClick or onRightIconClick.
        ThumbnailAdapter taskAdapter = new ThumbnailAdapter(rootView.getContext(), taskListItems);
        taskAdapter.setListener(this);
        taskList.setAdapter(taskAdapter);
        TextView helpView = (TextView) rootView.findViewById(R.id.my_task_help);
        if (taskListItems.isEmpty()) {
            helpView.setText(getString(R.string.tasks_help1));
            helpView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.hand_up), null);
            helpView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            helpView.setText(getString(R.string.tasks_help2));
            helpView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.below_arrow), null, null, null);
            helpView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    @Override
    public void onEditClick(HashMap<String, String> dialogOptions) {
        // A null hash skips the activity call, but the dialog is still closed below.
        final String hash = dialogOptions.get("dialog_hash_record");
        if (hash != null) {
            ((MainProfileActivity) getActivity()).editTask(hash);
        }
        closeDialog();
    }

    /**
     * Up button.
     */
    @Override
    public void onEnableClick(HashMap<String, String> dialogOptions) {
        final String hash = dialogOptions.get("dialog_hash_record");
        if (hash != null) {
            ((MainProfileActivity) getActivity()).moveTaskUp(hash);
        }
        closeDialog();
    }

    /**
     * Down button.
     */
    @Override
    public void onDisableClick(HashMap<String, String> dialogOptions) {
        final String hash = dialogOptions.get("dialog_hash_record");
        if (hash != null) {
            ((MainProfileActivity) getActivity()).moveTaskDown(hash);
        }
        closeDialog();
    }

    /**
     * Duplicate button.
     */
    @Override
    public void onMoveUpClick(HashMap<String, String> dialogOptions) {
        final String hash = dialogOptions.get("dialog_hash_record");
        if (hash != null) {
            ((MainProfileActivity) getActivity()).duplicateTask(hash);
        }
        closeDialog();
    }

    @Override
    public void onRemoveClick(HashMap<String, String> dialogOptions) {
        final String hash = dialogOptions.get("dialog_hash_record");
        if (hash != null) {
            ((MainProfileActivity) getActivity()).removeTask(hash);
        }
        closeDialog();
    }

    @Override
    public void onDialogDismiss() {
    }

    @Override
    public void closeDialog() {
        // Callable only while attached to a MainProfileActivity, because getActivity is cast and
        // used without a null check.
        MainProfileActivity activity = (MainProfileActivity) getActivity();
        activity.dismissTaskDialog();
    }

}

/*
 * Shows the saved automation profiles as a sorted list from which one can be picked for export.
 * loadProfiles reads the profile metadata maps into ListItems. Each item's action holds the
 * profile's file path and its subtitle counts the profile's triggers and tasks. refreshList then
 * either binds the items to the ListView through a ThumbnailAdapter or shows a "no profile"
 * message. A local broadcast with the update-profile-list action reruns refreshList; its receiver
 * is registered in onCreateView and unregistered in onDestroyView. Tapping a row or its right icon
 * starts ExportAutomationProfileActivity with that file path as an extra.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeno.filelist.ItemListener;
import com.zendeno.filelist.ListItem;
import com.zendeno.filelist.ThumbnailAdapter;
import com.zendeno.libs.commons.AutomationException;
import com.zendeno.libs.commons.AutomationProfiles;
import com.zendeno.libs.core.WDCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists saved profiles for export. Tapping one, or its export icon, opens
 * ExportAutomationProfileActivity for that profile's file.
 */
public class ExportProfileFragment extends Fragment implements ItemListener {

    private View rootView;
    private ListView profileList;
    private int accentColor = Color.RED;
    private ThumbnailAdapter profileAdapter;
    private ArrayList<ListItem> profiles;
    /**
     * Runs for each local broadcast delivered while the view exists, and reloads the list only for
     * the update-profile-list action.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST".equals(intent.getAction())) {
                refreshList();
            }
        }
    };

    /**
     * Builds one row. The hash argument is stored as the item's action, which onItemClick later
     * passes on as the profile file name. Every row gets the export icon on the right.
     */
    private ListItem createProfileItem(String hash, int iconId, String name, String numTriggersAndTasks) {
        ListItem listItem = new ListItem();
        listItem.setAction(hash);
        listItem.setIconResource(iconId);
        listItem.setRightIconResource(R.drawable.menu_export);
        listItem.setTitle(name);
        listItem.setSubtitle(numTriggersAndTasks);
        return listItem;
    }

    /**
     * Hosts must create the fragment through this factory, because onAttach reads section_number
     * from the arguments.
     */
    public static ExportProfileFragment newInstance(int sectionNumber) {
        ExportProfileFragment fragment = new ExportProfileFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the profiles and picks which of the two views to show. rootView must already be
     * inflated, so this works only after onCreateView has run. A new adapter is built on each call
     * instead of updating the old one.
     */
    public void refreshList() {
        loadProfiles();
        if (null != profiles) {
            profileList = (ListView) rootView.findViewById(R.id.listview_automation_profiles);
            TextView noProfileTextView = (TextView) rootView.findViewById(R.id.textview_no_profile);
            // The list is empty both when no profiles exist and when loading failed before the
            // first profile was added.
            if (profiles.isEmpty()) {
                // Construct context from static core
                WDCore core = WDCore.getInstance();
                Context ctx =  core.getApplicationContext();
                // Show "no profile" message
                profileList.setVisibility(View.INVISIBLE);
                noProfileTextView.setVisibility(View.VISIBLE);
                noProfileTextView.setText(ctx.getString(R.string.no_profile));
            } else {
                noProfileTextView.setVisibility(View.INVISIBLE);
                profileList.setVisibility(View.VISIBLE);
                profileList = (ListView) rootView.findViewById(R.id.listview_automation_profiles);
                profileAdapter = new ThumbnailAdapter(rootView.getContext(), profiles);
                profileAdapter.setListener(this);
                profileList.setAdapter(profileAdapter);
            }
        }
    }

    @Override
    public void onItemClick(ListItem listItem) {
        WDCore core = WDCore.getInstance();
        Context ctx =  core.getApplicationContext();
        Intent eap = new Intent(ctx, ExportAutomationProfileActivity.class);
        // The extra's value is the profile file path that createProfileItem stored as the item's
        // action.
        eap.putExtra("DroidAutomationProfileFileName", listItem.getAction());
        eap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(eap, 1);
        // Called after startActivityForResult so that the slide animation applies to the move into
        // the export screen.
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Rebuilds the profiles field from scratch, so repeated calls never pile up duplicates. Each
     * map must carry a name, a file path and the two count keys, and the counts are parsed as
     * decimal integers.
     */
    public void loadProfiles() {
        // Construct context from static core
        WDCore core = WDCore.getInstance();
        Context ctx =  core.getApplicationContext();
        // Resources
        Resources res = ctx.getResources();
        // Created before the try so that, if an AutomationException is thrown partway through, the
        // profiles already added stay in the list and are still sorted and shown.
        profiles = new ArrayList<ListItem>();
        try {
            ArrayList<HashMap<String, String>> automationProfiles = AutomationProfiles.getAutomationProfiles();
            // Scan all profiles
            for (HashMap<String, String> profile : automationProfiles) {
                String name = profile.get("automation.profile.name");
                String hash = profile.get("automation.profile.filepath");
                int numTriggers = Integer.valueOf(profile.get("automation.profile.triggers.length"));
                int numTasks = Integer.valueOf(profile.get("automation.profile.tasks.length"));
                // Build description
                StringBuilder sb = new StringBuilder();
                // getQuantityString picks the plural form for the count and formats the count into
                // it. For 2 triggers and 1 task, the subtitle is the triggers string chosen for 2,
                // then " - ", then the tasks string chosen for 1.
                sb.append(res.getQuantityString(R.plurals.plurals_triggers, numTriggers, numTriggers));
                sb.append(" - ");
                sb.append(res.getQuantityString(R.plurals.plurals_tasks, numTasks, numTasks));
                profiles.add(createProfileItem(hash, R.drawable.item_profile, name, sb.toString()));
            }
        } catch (AutomationException e) {
            // Log exception to output
            WDCore.logException(e);
            // Show load error message unless the error code is -6
            if (e.getErrorCode() != -6) {
                // Notify error occurred during loading
                Toast.makeText(ctx, ctx.getString(R.string.load_error), Toast.LENGTH_LONG).show();
            }
        }
        // Sort
        Collections.sort(profiles, (lhs, rhs) -> {
            // Sort according to title
            String lhsTitle = lhs.getTitle();
            String rhsTitle = rhs.getTitle();
            // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive: "Zeta"
            // comes before "alpha" because 'Z' (90) is below 'a' (97).
            return lhsTitle.compareTo(rhsTitle);
        });
    }

    @Override
    public void onRightIconClick(ListItem listItem) {
        // The right icon behaves exactly like a tap on the row.
        onItemClick(listItem);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a SectionCallback, or the cast below throws
        // ClassCastException. The call stores this section's name as the activity's title.
        super.onAttach(activity);
        ((SectionCallback) activity).updateSectionTitle(getArguments().getInt("section_number"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_export, container, false);
        Context ctx = getActivity();
        // The receiver is registered with the activity's LocalBroadcastManager, so only in-process
        // broadcasts reach it. Each registration here is paired with the unregister in
        // onDestroyView, so a recreated view never leaves two receivers active.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(updateReceiver, new IntentFilter("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST"));
        refreshList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Once unregistered, no later broadcast can call refreshList against the view being torn
        // down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

}

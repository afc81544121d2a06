/*
 * Shows the saved automation profiles as a sorted list, or a help text when there are none, and
 * opens a profile's editor when a row or its right icon is tapped. onCreateView inflates the
 * layout, registers a local broadcast receiver and calls refreshList. refreshList calls
 * loadProfiles to rebuild the profiles field from AutomationProfiles data, then binds a new
 * ThumbnailAdapter to the list. Every UPDATE_PROFILE_LIST broadcast received while the view exists
 * repeats that refresh. rootView is only set in onCreateView, so refreshList can only run after
 * it.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ProfileListFragment extends Fragment implements ItemListener {

	private View rootView;
	private ListView listView;
	private ThumbnailAdapter adapter;
	private ArrayList<ListItem> profiles;
	/**
	 * Passed as both title and subtitle color for disabled profiles; enabled profiles pass -1
	 * instead, which buildProfileItem treats as the default gray.
	 */
	private int disabledColor = Color.RED;
	/**
	 * Checks the action itself, so only the UPDATE_PROFILE_LIST action registered in onCreateView
	 * triggers a reload.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST".equals(intent.getAction())) refreshList();
		}
	};
	
	/**
	 * The action holds the profile file path that onItemClick later forwards. titleHidden and
	 * subtitleHidden are colors, with -1 meaning rgb(52, 52, 52). For example, an enabled profile
	 * passes -1 and -1 and gets gray text, while a disabled one passes Color.RED twice and gets
	 * red text.
	 */
	private ListItem buildProfileItem(String action, int icon, String title, String subtitle, int titleHidden, int subtitleHidden)
	{
		ListItem item = new ListItem();

		item.setAction(action);
		item.setIconResource(icon);
		item.setRightIconResource(R.drawable.item_next);
		
		if(titleHidden == -1) item.setTitleColor(Color.rgb(52, 52, 52));
		else item.setTitleColor(titleHidden);

		if(subtitleHidden != -1) item.setSubtitleColor(subtitleHidden);
		else item.setSubtitleColor(Color.rgb(52, 52, 52));

		item.setTitle(title);
		item.setSubtitle(subtitle);
		return item;
	}
	
	/**
	 * The section number is stored in the arguments bundle so that onAttach can read it back and
	 * report it to the host activity.
	 */
	public static ProfileListFragment newInstance(int sectionNumber) {
		ProfileListFragment fragment = new ProfileListFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public void refreshList() {
		loadProfiles();
		if(profiles != null)
		{
			listView = (ListView) rootView.findViewById(R.id.listview_automation_profiles);
			TextView textHelp1 = (TextView) rootView.findViewById(R.id.fragment_section0_text0);

			// The list is empty when no profiles exist, and also when AutomationProfiles throws
			// before any item was added.
			if(!profiles.isEmpty())
			{
				listView.setVisibility(View.VISIBLE);
				textHelp1.setVisibility(View.INVISIBLE);

				listView = (ListView) rootView.findViewById(R.id.listview_automation_profiles);
				// A new adapter is built on every refresh, so the list always reflects the freshly
				// loaded profiles.
				adapter = new ThumbnailAdapter(rootView.getContext(), profiles);

				adapter.setListener(this);
				listView.setAdapter(adapter);
			}
			else
			{
				Context appContext = WDCore.getInstance().getApplicationContext();
				listView.setVisibility(View.INVISIBLE);
				textHelp1.setVisibility(View.VISIBLE);
				textHelp1.setText(appContext.getString(R.string.profile_help1));

			}
		}
	}
	
	/**
	 * The tapped item's action is the profile file path, which is passed to MainProfileActivity.
	 * NEW_TASK is set because the intent is built from the application context, and the slide
	 * animation is applied to the host activity.
	 */
	@Override
	public void onItemClick(ListItem item) {
        Context context = WDCore.getInstance().getApplicationContext();
        Intent intent = new Intent(context, MainProfileActivity.class);
        intent.putExtra("DroidAutomationProfileFileName", item.getAction());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Rebuilds profiles from the AutomationProfiles maps, using the file path as the action, the
     * name as the title, and a subtitle made of plural strings for the trigger and task counts.
     * For example, 2 triggers and 1 task give the plural forms for 2 and 1 joined by " - ".
     */
    public void loadProfiles()
    {
    	Context appContext = WDCore.getInstance().getApplicationContext();
        String profileName;
        int nbTriggers;
        int nbTasks;
        Boolean enabled;

        profiles = new ArrayList<>();
        try {
        	ArrayList<HashMap<String, String>> profilesData = AutomationProfiles.getAutomationProfiles();

        	for(HashMap<String, String> profileData : profilesData) {
        		profileName = profileData.get("automation.profile.filepath");
        		String profileTitle = profileData.get("automation.profile.name");
        		// Integer.valueOf throws NumberFormatException on a missing or non-numeric count,
        		// and the AutomationException catch below does not handle it.
        		nbTriggers = Integer.valueOf(profileData.get("automation.profile.triggers.length"));
        		nbTasks = Integer.valueOf(profileData.get("automation.profile.tasks.length"));
        		enabled = Boolean.valueOf(profileData.get("automation.profile.enabled"));

        		String profileSubtitle = appContext.getResources().getQuantityString(R.plurals.plurals_triggers, nbTriggers, nbTriggers) +
        							   " - " + appContext.getResources().getQuantityString(R.plurals.plurals_tasks, nbTasks, nbTasks);
        		int flag = enabled ? -1 : disabledColor;
        		profiles.add(buildProfileItem(profileName, R.drawable.item_profile, profileTitle, profileSubtitle, flag, flag));
        	}
		} catch (AutomationException e) {
			WDCore.logException(e);
			// Every error is logged, but error code -6 does not show the load_error toast.
			if (e.getErrorCode() != -6) Toast.makeText(appContext, appContext.getString(R.string.load_error), Toast.LENGTH_LONG).show();
		}
        // Sorts by title with String.compareTo, so ordering is case-sensitive (uppercase before
        // lowercase), and a null title throws.
        Collections.sort(profiles, (item1, item2) -> item1.getTitle().compareTo(item2.getTitle()));
    }
    
	@Override
	public void onRightIconClick(ListItem item) {
        // A tap on the right icon behaves exactly like a tap on the row.
        onItemClick(item);
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SectionCallback) activity).updateSectionTitle(getArguments().getInt("section_number"));
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Registered here and unregistered in onDestroyView. If the two are moved, they must be
        // moved as a pair to keep the receiver balanced.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.zendeno.core.WDAutomationApplication.UPDATE_PROFILE_LIST"));
        
        refreshList();
        return rootView;
	}
    
	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onCreateView, so no broadcast reaches refreshList
		// after the view is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		super.onDestroyView();
	}
}

/*
 * Builds the navigation drawer: a RecyclerView menu of fixed entries plus a switch that starts or
 * stops the monitoring service through CoreSettings. Row clicks come back from NavigationAdapter
 * into this fragment, which records the position, closes the drawer, reports the position to the
 * host activity and moves the adapter's highlight. The host activity must implement
 * NavigationDrawerCallbacks and call setUp once the fragment's view exists; setUp wires the
 * toolbar toggle and opens the drawer on first use, with that first-use flag kept in
 * SharedPreferences. The selected position survives recreation through the saved instance state.
 */
package com.zendeno.droidautomation.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendeno.droidautomation.R;
import com.zendeno.libs.core.CoreSettings;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference tracking whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private SwitchCompat appSwitch;
    
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;

    /**
     * The fragment's own container in the activity layout, found in setUp and used as the drawer
     * to open and close.
     */
    private View drawerView;

    /**
     * True once the drawer has been opened at least once; read from preferences in onCreate and
     * written on the first open.
     */
    private boolean drawerLearned;
    /**
     * Set when restoring from saved state, to keep setUp from opening the drawer again after
     * recreation.
     */
    private boolean fromSavedState;
    private int selectedPosition;

    /**
     * Both settings helpers use the same private preferences file, so values written here are what
     * loadSetting returns; apply() writes asynchronously.
     */
    public static void saveSetting(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String loadSetting(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * Needs setUp to have run first, since drawerLayout and drawerView are only assigned there.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }
    
    /**
     * Order: record the position (saved in onSaveInstanceState), close the drawer if setUp has
     * run, tell the host activity, then move the adapter highlight; drawerList must already hold a
     * NavigationAdapter, which onCreateView sets before its own call here.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }

        ((NavigationAdapter) drawerList.getAdapter()).setSelectedItem(position);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar of the activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks the container up by id in the activity, so this must be called once the activity
        // layout holds this fragment.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.app_color_primary_dark));

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    drawerLearned = true;
                    saveSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "true");
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!drawerLearned && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Sync the toggle state once the layout has been posted.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }
    
    /**
     * Stores 1 or 0 as the running flag before starting or stopping the service, then sets the
     * switch label to match; checked means active.
     */
    public void setAppState(boolean checked) {
        if(checked) {
            CoreSettings.getInstance().setMonitoringServiceRunning(1);
            CoreSettings.getInstance().startMonitoringService();
            appSwitch.setText(getString(R.string.app_state_active));
        }
        else {
            CoreSettings.getInstance().setMonitoringServiceRunning(0);
            CoreSettings.getInstance().stopMonitoringService();
            appSwitch.setText(getString(R.string.app_state_stopped));
        }
    }
    
    /**
     * Row order here fixes the positions passed to onNavigationDrawerItemSelected: 0 is the first
     * section, 6 the last.
     */
    public List<NavigationItem> getMenuItems() {
        List<NavigationItem> items = new ArrayList<NavigationItem>();
        items.add(new NavigationItem(getString(R.string.title_section1), getResources().getDrawable(R.drawable.menu_profile)));
        items.add(new NavigationItem(getString(R.string.title_section2), getResources().getDrawable(R.drawable.menu_history)));
        items.add(new NavigationItem(getString(R.string.title_section3), getResources().getDrawable(R.drawable.menu_option)));
        items.add(new NavigationItem(getString(R.string.title_section4), getResources().getDrawable(R.drawable.menu_import)));
        items.add(new NavigationItem(getString(R.string.title_section5), getResources().getDrawable(R.drawable.menu_export)));
        items.add(new NavigationItem(getString(R.string.title_section6), getResources().getDrawable(R.drawable.menu_rate)));
        items.add(new NavigationItem(getString(R.string.title_section7), getResources().getDrawable(R.drawable.menu_quit)));

        return items;
    }
    
    /**
     * Adapter row clicks land here because onCreateView registers this fragment as the adapter's
     * listener.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        selectItem(position);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; a failed cast is rethrown with a
            // clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Keeps the toggle icon in step with configuration changes; drawerToggle exists only after
        // setUp.
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        drawerLearned = Boolean.valueOf(loadSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "false"));

        if (savedInstanceState != null) {
            // Restores the row chosen before recreation; onCreateView then reselects it.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (RecyclerView) v.findViewById(R.id.drawerList);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(llm);
        drawerList.setHasFixedSize(true);

        // Defaults are initialized before the running flag is read below; the switch starts
        // checked only when that flag equals 1.
        CoreSettings.getInstance().initializeDefaults();
        
        int serviceRunning = CoreSettings.getInstance().getMonitoringServiceRunning();
        
        appSwitch = (SwitchCompat) v.findViewById(R.id.app_switch);
        if(serviceRunning == 1) {
            appSwitch.setChecked(true);
            appSwitch.setText(getString(R.string.app_state_active));
        }
        else {
            appSwitch.setChecked(false);
            appSwitch.setText(getString(R.string.app_state_stopped));
        }
        
        // A click listener on a switch runs after it has toggled, so isChecked() gives the new
        // state passed to setAppState.
        appSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAppState( appSwitch.isChecked() );
			}
		});
        
        List<NavigationItem> i = getMenuItems();
        NavigationAdapter adapter = new NavigationAdapter(i);
        adapter.setOnItemClickListener(this);
        drawerList.setAdapter(adapter);

        // Reports the initial or restored position to the host activity and highlights it; with no
        // saved state that is position 0.
        selectItem(selectedPosition);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem stops calling into a detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }
}

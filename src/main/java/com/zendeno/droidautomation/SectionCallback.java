/*
 * Runs the main screen: a navigation drawer whose selections either swap the fragment in the
 * container or launch a separate screen. Positions 0, 1 and 4 put the profile list, history and
 * export fragments in the container. Positions 2, 3 and 5 open preferences, profile import or an
 * app page and move the drawer highlight back to a content section, and position 6 finishes the
 * activity. Section fragments call updateSectionTitle from onAttach, and updateTitle then pushes
 * the stored title to the action bar. currentSection also decides which options menu is inflated,
 * and the back key must be pressed twice within two seconds to leave.
 */
package com.zendeno.droidautomation;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zendeno.droidautomation.model.HistoryLog;
import com.zendeno.droidautomation.navigation.NavigationDrawerCallbacks;
import com.zendeno.droidautomation.navigation.NavigationDrawerFragment;
import com.zendeno.droidautomation.preferences.PreferencesActivity;
import com.zendeno.libs.commons.AppLauncher;
import com.zendeno.libs.commons.BatteryInfo;
import com.zendeno.libs.commons.DialogUtils;
import com.zendeno.libs.core.CoreSettings;
import com.zendeno.libs.core.WDCore;

public class SectionCallback extends AppCompatActivity implements NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawer;

    /**
     * Used to store the last screen title. For use in {@link #updateTitle()}
     */
    private CharSequence sectionTitle;
    /**
     * Set by the first back press and cleared by a delayed Handler callback two seconds later.
     */
    private boolean backPressedOnce = false;
    /**
     * The drawer position whose content is showing. Positions that only launch another screen put
     * it back to a content section.
     */
    private int currentSection = 0;
    private Toolbar toolbar;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        // Kept so that positions which do not change the content can restore the section that was
        // showing.
        int previousSection = currentSection;
        currentSection = position;
        switch (position) {
            case 0:
                sectionTitle = getString(R.string.title_section1);
                fragmentManager.beginTransaction().replace(R.id.container,
                    ProfileListFragment.newInstance(position)).commit();
                break;
            case 1:
                sectionTitle = getString(R.string.title_section2);
                fragmentManager.beginTransaction().replace(R.id.container,
                    HistoryFragment.newInstance(position)).commit();
                break;
            case 2:
                // Preferences opens in its own activity, so the section and the drawer highlight
                // return to what was showing. sectionTitle is left as it was, so updateTitle below
                // re-applies the current title.
                currentSection = previousSection;
                if (null != navigationDrawer) {
                    navigationDrawer.selectItem(currentSection);
                }
                Intent pref = new Intent();
                pref.setClass(this, PreferencesActivity.class);
                startActivityForResult(pref, 0);
                break;
            case 3:
                // Unlike preferences, import always returns the highlight to the profile list at
                // position 0, whatever was shown before.
                currentSection = 0;
                if (null != navigationDrawer) {
                    navigationDrawer.selectItem(currentSection);
                }
                // Action - Import profile
                Intent tpin = new Intent();
                tpin.setClass(this, ImportAutomationProfileActivity.class);
                startActivityForResult(tpin, 0);
                break;
            case 4:
                sectionTitle = getString(R.string.title_section5);
                fragmentManager.beginTransaction().replace(R.id.container,
                    ExportProfileFragment.newInstance(position)).commit();
                break;
            case 5:
                currentSection = previousSection;
                if (null != navigationDrawer) {
                    navigationDrawer.selectItem(currentSection);
                }
                CoreSettings coreConfig = CoreSettings.getInstance();
                // One of two package names is chosen by CoreSettings.getActive and handed to
                // AppLauncher to open that app's page.
                String targetPackageName = "com.zendeno.droidautomation.free";
                if (coreConfig.getActive()) {
                    targetPackageName = "com.zendeno.droidautomation.pro";
                }
                AppLauncher.openAppPage(targetPackageName, 1);
                break;
            case 6:
                finish();
                break;
            default:
                break;
        }
        // Runs for every position, including those that leave sectionTitle unchanged.
        updateTitle();
    }

    /**
     * Turns a drawer position from 0 to 6 into that section's title, reusing the parameter to hold
     * the string resource id. Unknown positions return without touching sectionTitle. The title is
     * only stored here; it appears once updateTitle runs, as it does in
     * onNavigationDrawerItemSelected and onCreateOptionsMenu.
     */
    public void updateSectionTitle(int position) {
        switch (position) {
            case 0:
                position = R.string.title_section1;
                break;
            case 1:
                position = R.string.title_section2;
                break;
            case 2:
                position = R.string.title_section3;
                break;
            case 3:
                position = R.string.title_section4;
                break;
            case 4:
                position = R.string.title_section5;
                break;
            case 5:
                position = R.string.title_section6;
                break;
            case 6:
                position = R.string.title_section7;
                break;
            default:
                return;
        }
        sectionTitle = getString(position);
    }

    public void updateTitle() {
        setTitle(sectionTitle);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so closing the drawer never counts as the first of
        // the two presses.
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                DialogUtils.showMessage(this, getString(R.string.click_back_again_msg));
                final Handler handler = new Handler();
                // For example, a second press 1.5 s after the first reaches super.onBackPressed
                // and leaves. A press 2.5 s after finds the flag cleared and shows the message
                // again.
                handler.postDelayed(() -> backPressedOnce = false, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Defaults are set up before the monitoring service is started.
        CoreSettings.getInstance().initializeDefaults();
        CoreSettings.getInstance().startMonitoringService();
        // Starts from the activity's own title until a section fragment supplies one.
        sectionTitle = getTitle();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above must run first, or getSupportActionBar would
        // return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set up the drawer.
        navigationDrawer = (NavigationDrawerFragment)
            getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // The drawer fragment comes from the activity_main layout. setUp links it to the drawer
        // layout and the toolbar.
        navigationDrawer.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        navigationDrawer.closeDrawer();
        // Has always finish activity ?
        if (BatteryInfo.hasAlwaysFinishActivities()) {
            // Shown when BatteryInfo reports the always-finish-activities setting; the positive
            // button only dismisses the dialog.
            new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_always_finish_activities_title))
                .setMessage(getString(R.string.error_always_finish_activities_message))
                .setPositiveButton(getString(R.string.error_always_finish_activities_valid), (dialog, which) -> {
                })
                .setIcon(R.drawable.error).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the section menus are left out. Otherwise only sections 0 and
        // 1 add items.
        if (!navigationDrawer.isDrawerOpen()) {
            if (currentSection == 0) {
                getMenuInflater().inflate(R.menu.profile_option_menu, menu);
            }
            if (currentSection == 1) {
                getMenuInflater().inflate(R.menu.history_option_menu, menu);
            }
            updateTitle();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_profile) {
            Context ctx = WDCore.getInstance().getApplicationContext();
            Intent saveIntent = new Intent(ctx, SaveAutomationProfileActivity.class);
            saveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens SaveAutomationProfileActivity with request code 1 to create a new profile.
            startActivityForResult(saveIntent, 1);
            return true;
        } else {
            if (id == R.id.action_clear_history) {
                new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.dialog_msg_history_clear))
                    .setPositiveButton(getString(R.string.dialog_yes_history_clear), (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Clears the log, then replaces the container with a new
                                // HistoryFragment for section 1 so that its view rereads the now
                                // empty history.
                                HistoryLog.clearHistory();
                                DialogUtils.showMessage(getString(R.string.msg_history_cleared));
                                sectionTitle = getString(R.string.title_section1);
                                getFragmentManager().beginTransaction().replace(R.id.container, HistoryFragment.newInstance(1)).commit();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    })
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                        // This listener is attached only to the negative button, so which is
                        // BUTTON_NEGATIVE, the empty branch runs and the dialog simply closes.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                HistoryLog.clearHistory();
                                DialogUtils.showMessage(getString(R.string.msg_history_cleared));
                                sectionTitle = getString(R.string.title_section1);
                                getFragmentManager().beginTransaction().replace(R.id.container, HistoryFragment.newInstance(1)).commit();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    })
                    .setIcon(R.drawable.icon_delete)
                    .setTitle(getString(R.string.dialog_title_history_clear))
                    .show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}

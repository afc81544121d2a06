/*
 * Hosts the settings screen as a list of headers loaded from R.xml.prefs_headers, and each header
 * opens a fragment or another activity. The framework calls setContentView, which wraps its layout
 * in a layout with a toolbar and stores that toolbar. Until then the toolbar is null, so a title
 * set earlier is ignored. Fragments cast their host to this class and call setToolbarTitle from
 * their onCreate. Every way in and out uses slide animations: left on entering, right on going
 * back.
 */
package com.zendeno.droidautomation.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendeno.droidautomation.R;
import com.zendeno.droidautomation.RequestPermissionsActivity;
import com.zendeno.libs.core.WDCore;

import java.util.List;

public class PreferencesActivity extends PreferenceActivity {

    /**
     * Assigned only in setContentView and read by setToolbarTitle, which skips the update while it
     * is still null.
     */
    private Toolbar toolbar;

    public void setToolbarTitle(String title){
        if (toolbar != null){
            toolbar.setTitle(title);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.app_color_action_menu_text));
        }
    }

    @Override
    protected boolean isValidFragment(String s) {

        // Only these four fragment classes may be created from a header; any other class name
        // returns false, and so does null, since equals(null) is false.
        if (PreferencesFragmentDisplay.class.getName().equals(s)) {
            return true;
        } else if (PreferencesFragmentSecurity.class.getName().equals(s)) {
            return true;
        } else if (PreferencesFragmentStats.class.getName().equals(s)) {
            return true;
        } else if (PreferencesFragmentAbout.class.getName().equals(s)) {
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only on API 26 (O) and newer is the top-level settings title put back after going back
        // from a fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setToolbarTitle(getString(R.string.title_section3));
        }
        // Slides right, the reverse of the left slide used in onCreate and onHeaderClick.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Populate the activity with the top-level headers.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.prefs_headers, target);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        //Called when the user click into an header item of the main settings window
        super.onHeaderClick(header, position);

        // The user-variables screen is reached through an implicit action; if starting it throws,
        // for example because no activity handles the action, the error is swallowed and no
        // transition runs.
        if (header.id == R.id.user_variables) {
            Intent intent = new Intent();
            intent.setAction("com.zendeno.droidautomation.SELECT_USER_VARIABLE");
            try {
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } catch (Exception ignored) {
            }

        }else if (header.id == R.id.exec_permissions) {
            // The permissions screen is started explicitly by class, with the application context
            // as the package context; it uses the same request code 1 as the variables screen.
            Context context = WDCore.getInstance().getApplicationContext();
            Intent intent = new Intent(context, RequestPermissionsActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }

    }

    @Override
    public void setContentView(final int layoutResID) {
        // Inflated against a throwaway LinearLayout with attachToRoot false, so layout params are
        // resolved without attaching the view anywhere.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings_activity,
                new LinearLayout(this),
                false);

        // Stored for setToolbarTitle; the navigation arrow calls onBackPressed, so it acts like
        // the back key, including its title reset and transition.
        toolbar = (Toolbar) contentView.findViewById(R.id.action_bar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setToolbarTitle(getString(R.string.title_section3));
        ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
        // The layout the framework asked for goes inside content_wrapper, below the toolbar.
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        // The wrapper replaces the whole window content instead of going through
        // super.setContentView.
        getWindow().setContentView(contentView);
    }
}

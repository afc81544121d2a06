/*
 * Supplies the three pages of a pager (triggers, tasks and profile options). It also keeps track
 * of which page fragments are currently instantiated, so callers can reach a live page through
 * getCachedFragment.
 */
package com.zendeno.droidautomation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zendeno.libs.core.WDCore;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    SparseArray<android.support.v4.app.Fragment> fragments = new SparseArray<>();

    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Position 1 gives the task list, position 2 the options page, and every other position the
     * trigger list. section_number is stored one-based, so position 0 gets 1.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle args;
        switch (position) {
            case 1:
                fragment = new TaskListFragment();
                args = new Bundle();
                break;
            case 2:
                fragment = new ProfileOptionsFragment();
                args = new Bundle();
                break;
            default:
                fragment = new TriggerListFragment();
                args = new Bundle();
                break;
        }
        args.putInt("section_number", position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment that already exists in the FragmentManager instead of
        // calling getItem. Caching whatever it returns keeps the map pointing at the fragment
        // actually shown.
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super detaches the fragment, so getCachedFragment returns
        // null for a destroyed page rather than a stale fragment.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        WDCore wdCore = WDCore.getInstance();
        // Maps each position to its title string; any position outside the listed cases gets null.
        switch (position) {
            case 0:
                return wdCore.getApplicationContext().getString(R.string.tabtitle0);
            case 1:
                return wdCore.getApplicationContext().getString(R.string.tabtitle1);
            case 2:
                return wdCore.getApplicationContext().getString(R.string.tabtitle2);
            case 3:
                return wdCore.getApplicationContext().getString(R.string.tabtitle3);
            default:
                break;
        }
        return null;
    }

    /**
     * Returns null when the page at that position has not been instantiated or has since been
     * destroyed.
     */
    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }

}

/*
 * Shows a list preference whose dialog puts an icon beside each entry. The constructor turns a
 * string array of drawable names into resource ids once. Each time the dialog is built, the
 * current stored value is mapped to an entry index and passed, with those icons, to
 * ImageListAdapter.
 */
package com.zendeno.preferences.listitem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zendeno.droidautomation.R;

public class ImageListPreference extends ListPreference
{

    private int[] iconResources = null;

    public ImageListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The resource id at styleable index getIndexCount() - 1 must point to a string array of
        // drawable names.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        String[] ar = context.getResources().getStringArray(
                ta.getResourceId(ta.getIndexCount() - 1, -1));
        iconResources = new int[ar.length];
        for (int i = 0; i < ar.length; i++)
        {
            // getIdentifier returns 0 for a name with no matching drawable in this package.
            iconResources[i] = context.getResources().getIdentifier(ar[i], "drawable", context.getPackageName());
        }
        ta.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        // "1" is used when nothing is stored; findIndexOfValue gives -1 when no entry value
        // matches, so no row is checked.
        int checkItem = findIndexOfValue(this.getSharedPreferences().getString(this.getKey(), "1"));
        // The preference itself is passed as the click listener, so a row tap goes to
        // ListPreference's dialog click handling.
        builder.setAdapter(
                new ImageListAdapter(this.getContext(), R.layout.listitem, this.getEntries(), iconResources, checkItem),
                this);
        super.onPrepareDialogBuilder(builder);
    }
}

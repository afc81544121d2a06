/*
 * Draws each list entry as a row with an icon and a checkable label, taking icons by position from
 * a parallel array of drawable ids. The row at the selected index is shown checked.
 */
package com.zendeno.preferences.listitem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.zendeno.droidautomation.R;

public class ImageListAdapter extends ArrayAdapter<CharSequence>
{

    /**
     * Position of the row to show checked; -1 or any out-of-range value leaves every row
     * unchecked.
     */
    private int selectedIndex = 0;
    private int[] iconIds = null;

    public ImageListAdapter(Context context, int resource, CharSequence[] items, int[] iconIds, int selectedItem)
    {
        super(context, resource, items);
        selectedIndex = selectedItem;
        this.iconIds = iconIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is not reused. The context must be
        // an Activity for the cast to work.
        View view = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.listitem, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // iconIds must be at least as long as the item list, because each position indexes it
        // directly.
        imageView.setImageResource(iconIds[position]);
        CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.check);
        textView.setText(this.getItem(position));

        if (position == selectedIndex)
        {
            textView.setChecked(true);
        }
        return view;
    }
}

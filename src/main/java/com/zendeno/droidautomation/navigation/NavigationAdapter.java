/*
 * Feeds the drawer's RecyclerView with one text row per NavigationItem, drawing the item's icon to
 * the left of its title. Row highlighting depends on two positions: selectedItem, set from outside
 * through setSelectedItem, and pressedItem, driven by touch events on the rows. Each change
 * notifies the old and new rows so they rebind and recolor. Clicks are forwarded as row positions
 * to the registered NavigationDrawerCallbacks.
 */
package com.zendeno.droidautomation.navigation;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeno.droidautomation.R;

import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter {

    private NavigationDrawerCallbacks listener;
    private List<NavigationItem> items;
    /**
     * -1 means no row is pressed; selectedItem starts at 0, so the first row counts as selected
     * until told otherwise.
     */
    private int pressedItem = -1;
    private int selectedItem;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_name);
        }
    }

    public NavigationAdapter(List<NavigationItem> items) {
        this.items = items;
    }

    /**
     * Rebinds the previously pressed row and the new one; the checks skip notifying -1, which
     * stands for no row.
     */
    private void setPressedItem(int position) {
        int prevPressedItem = pressedItem;
        pressedItem = position;

        if (prevPressedItem >= 0) {
            notifyItemChanged(prevPressedItem);
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        return new ItemViewHolder(v);
    }

    public void setSelectedItem(int selectedItem) {
        int prevSelectedItem = this.selectedItem;
        this.selectedItem = selectedItem;

        // Both rows are rebound so the old one drops its gray background and the new one gains it.
        notifyItemChanged(prevSelectedItem);
        notifyItemChanged(selectedItem);
    }

    public void bindViewHolder(ItemViewHolder holder, final int postion) {
        holder.title.setText(items.get(postion).getTitle());
        holder.title.setCompoundDrawablesWithIntrinsicBounds(items.get(postion).getIcon(), null, null, null);

        // Returning false for down, move, up and cancel leaves the event unconsumed, so the click
        // listener below still fires; any other action is consumed by returning true.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        setPressedItem(-1);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        setPressedItem(postion);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setPressedItem(-1);
                        break;
                    default:
                        return true;
                }

                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNavigationDrawerItemSelected(postion);
                }
            }
        });

        // Example: with row 2 selected and a finger down on row 4, both rows are gray; ACTION_UP
        // resets pressedItem to -1 and row 4 turns transparent again.
        if (selectedItem == postion || pressedItem == postion) {
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.selected_gray));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setOnItemClickListener(NavigationDrawerCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        int size = 0;
        if (items != null) {
            size = items.size();
        }

        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}

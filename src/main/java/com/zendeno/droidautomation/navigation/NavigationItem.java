/*
 * Holds a drawer row's title and icon, set only in the constructor and read by NavigationAdapter
 * when binding rows.
 */
package com.zendeno.droidautomation.navigation;

import android.graphics.drawable.Drawable;

public class NavigationItem {

    private Drawable icon;
    private String title;

    public NavigationItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
    
    public String getTitle() {
        return title;
    }
    
    public Drawable getIcon() {
        return icon;
    }

}

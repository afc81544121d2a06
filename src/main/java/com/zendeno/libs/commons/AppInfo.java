/*
 * Plain data holder for one app's label, package name, version, version code and icon.
 */
package com.zendeno.libs.commons;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String label = "";
    public String packageName = "";
    public String version = "";
    public int versionCode = 0;
    public Drawable icon;

}

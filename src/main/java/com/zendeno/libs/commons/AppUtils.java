/*
 * Static helpers that list, inspect and control other packages on the device, all taking their
 * Context from the WDCore singleton's application context. The listing helpers read PackageManager
 * and wrap each chosen ApplicationInfo in an AppInfo with a label, package name and icon,
 * optionally sorted by label. Running-package detection picks one of four strategies by API level:
 * the top task, foreground processes, a /proc scan, or recent usage events. Package actions first
 * pass isPackageInstalled, then either start a system activity or launch a shell command through
 * su via runRootCommand. Most failures are logged through WDCore and returned as an empty result,
 * false or -1.
 */
package com.zendeno.libs.commons;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.zendeno.libs.core.WDCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtils {

    /****************** RUNNING APPS ******************/

    public static ArrayList<String> getRunningPackageNames() {
        // Wraps the array from getRunningPackages in a mutable list, so the failure paths that
        // give an empty array give an empty list here.
        return new ArrayList<String>(Arrays.asList(AppUtils.getRunningPackages()));
    }

    /****************** PACKAGES ******************/

    public static ArrayList<AppInfo> getInstalledApps(final boolean sortAlphabetically) {

        Context context = WDCore.getInstance().getApplicationContext();
        ArrayList<AppInfo> installedAppList = new ArrayList<AppInfo>();

        List<ApplicationInfo> apps;
        // If PackageManager cannot be reached or throws, the failure is logged and the still-empty
        // list is returned instead of propagating.
        try {
            PackageManager pm = context.getPackageManager();
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            WDCore.logException(e);
            return installedAppList;
        }

        // Masking with both flags and comparing to FLAG_SYSTEM keeps an app only when the system
        // bit is set and the updated bit is clear. A preinstalled app that received an update has
        // both bits and is skipped, and a user-installed app has neither and is skipped too.
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo app = apps.get(i);
            // Only system apps that have not been updated
            if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }

            AppInfo appInfo = new AppInfo();
            appInfo.label = app.loadLabel(context.getPackageManager()).toString();
            appInfo.packageName = app.packageName;
            // An OutOfMemoryError leaves icon null, so anything reading AppInfo.icon must handle a
            // missing value.
            try {
                appInfo.icon = app.loadIcon(context.getPackageManager());
            } catch (OutOfMemoryError e) {
                // The entry is kept without an icon
            }

            installedAppList.add(appInfo);
        }


        if (sortAlphabetically) {
            // String.compareTo is case-sensitive and compares code points, so "Zoom" sorts before
            // "alarm" because uppercase letters come first.
            Collections.sort(installedAppList, (f1, f2) -> f1.label.compareTo(f2.label));
        }

        return installedAppList;
    }

    /**
     * With filterGoogleAppsOut true, only preinstalled system apps that were never updated are
     * dropped, while user apps and updated system apps pass. With false, every installed app is
     * returned.
     */
    public static ArrayList<AppInfo> getInstalledAppsFiltered(boolean filterGoogleAppsOut, final boolean sortAlphabetically) {

        Context context = WDCore.getInstance().getApplicationContext();
        ArrayList<AppInfo> installedFilteredAppList = new ArrayList<AppInfo>();

        List<ApplicationInfo> apps;
        try {
            PackageManager pm = context.getPackageManager();
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            WDCore.logException(e);
            return installedFilteredAppList;
        }

        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo app = apps.get(i);
            // FLAG_SYSTEM has bit value 1, so the middle test admits non-system apps. When
            // filterGoogleAppsOut is false, every app is included.
            if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                    || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 1
                    || !filterGoogleAppsOut) {


                AppInfo appInfo = new AppInfo();
                appInfo.label = app.loadLabel(context.getPackageManager()).toString();
                appInfo.packageName = app.packageName;
                try {
                    appInfo.icon = app.loadIcon(context.getPackageManager());
                } catch (OutOfMemoryError e) {
                    // The entry is kept without an icon
                }

                installedFilteredAppList.add(appInfo);
            }
        }

        // Same case-sensitive label ordering as getInstalledApps.
        if (sortAlphabetically) {
            Collections.sort(installedFilteredAppList, (f1, f2) -> f1.label.compareTo(f2.label));
        }

        return installedFilteredAppList;
    }

    /**
     * The loop always makes three passes, launching the bare name su first, then /system/xbin/su,
     * then /system/bin/su, each time with command and params as its two arguments. A pass does not
     * depend on the outcome of the previous one. No process is waited on or read. An IOException
     * at one location is logged and the loop moves on.
     */
    public static void runRootCommand(String command, String params) {
        int i = 0;
        do {

            String shBin = "su";
            if (i == 1) {
                shBin = "/system/xbin/su";
            } else if (i == 2) {
                shBin = "/system/bin/su";
            }

            try {
                Runtime.getRuntime().exec(new String[]{
                        shBin,
                        command,
                        params
                });

            } catch (IOException ioexception) {
                WDCore.logException(ioexception);
            }

            i++;
        }
        while (i < 3);
    }

    /**
     * True when an "su" binary stands in one of the places runRootCommand starts it from.
     */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        // The two fixed directories are checked first, then each PATH entry; when PATH is unset,
        // only the two fixed directories are checked.
        String dirs = "/system/xbin:/system/bin" + (path != null ? ":" + path : "");
        for (String dir : dirs.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gate used by every package action below. An unknown package throws NameNotFoundException,
     * which is logged and reported as false.
     */
    public static boolean isPackageInstalled(String packageName) {
        Context context = WDCore.getInstance().getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException ex) {
            WDCore.logException(ex);
            return false;
        }

        return true;
    }

    /**
     * True means only that the system uninstall screen was started for an installed package; the
     * user can still cancel it there.
     */
    public static boolean uninstallPackage(String packageName) {
        if (isPackageInstalled(packageName)) {

            Context context = WDCore.getInstance().getApplicationContext();
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + packageName));
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return true;

            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return false;
    }

    /**
     * Chooses a strategy by API level: 23 and later read recent foreground usage events, 22 scans
     * /proc, 20 and 21 collect the packages of foreground processes, and 19 and earlier take the
     * package of the top task. Any exception is logged and yields an empty array.
     */
    public static String[] getRunningPackages() {

        try {
            ActivityManager activityManager = (ActivityManager) WDCore.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packages[];
            String packageName;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        packages = getRecentlyUsedPackages();
                    } else {
                        packages = getBackgroundProcessNames();
                    }

                } else {

                    // Fallback for Android 5.0
                    Set<String> runningPackages = new HashSet<String>();
                    if (activityManager != null) {

                        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = activityManager.getRunningAppProcesses();
                        // Each package listed in a foreground process's pkgList is added; the set
                        // drops duplicates, so the order of the returned array is unspecified.
                        for (ActivityManager.RunningAppProcessInfo runningAppProcesses : runningAppProcessesList) {

                            if (runningAppProcesses.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                runningPackages.addAll(Arrays.asList(runningAppProcesses.pkgList));
                            }
                        }

                        return runningPackages.toArray(new String[runningPackages.size()]);

                    } else {
                        return new String[]{};
                    }
                }

            } else {

                if (activityManager != null) {
                    // Only one task is requested, so the result holds at most one package. An
                    // empty task list makes get(0) throw, and the outer catch turns that into an
                    // empty array.
                    packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                    packages = new String[]{packageName};
                } else {
                    packages = new String[]{};
                }
            }

            return packages;

        } catch (Exception e) {
            WDCore.logException(e);
        }

        return new String[]{};
    }


    /**
     * Kill a background process
     *
     * @param packageName the package whose background processes are killed
     *
     * @return true if success
     */
    @SuppressLint("MissingPermission")
    public static boolean killBackgroundProcess(String packageName) {
        if (isPackageInstalled(packageName)) {

            Context context = WDCore.getInstance().getApplicationContext();

            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // True is returned once killBackgroundProcesses has been called; that call does
                // not report whether any process was actually ended.
                if (am != null) {
                    am.killBackgroundProcesses(packageName);
                    return true;
                }

            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return false;
    }

    /**
     * Collects packages that moved to the foreground inside the query window, each once, in the
     * order of their first such event. A missing UsageStatsManager gives an empty array.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.M)
    public static String[] getRecentlyUsedPackages() {
        Context context = WDCore.getInstance().getApplicationContext();
        ArrayList<String> packages = new ArrayList<>();
        String packageName;
        UsageStatsManager mUsageStatsManager;
        long time = System.currentTimeMillis();
        // We get usage events for the last 20 seconds
        mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        if (mUsageStatsManager != null) {
            UsageEvents events = mUsageStatsManager.queryEvents(time - 1000 * 20, time);
            // One Event object is reused, and getNextEvent overwrites it on each pass.
            UsageEvents.Event event = new UsageEvents.Event();

            // Populate the list
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                    // Repeat foreground moves of the same package are dropped, so each package
                    // keeps the position of its first event.
                    if (!packages.contains(packageName)) {
                        packages.add(packageName);
                    }
                }
            }
        }

        return packages.toArray(new String[packages.size()]);
    }

    /**
     * Returns the pid of the first running process whose name equals the package name, ignoring
     * case. Returns -1 when the package is not installed, ActivityManager is unavailable, or no
     * process name matches exactly; a name with a suffix such as ":remote" does not match.
     */
    public static int getProcessPid(String packageName) {
        if (!isPackageInstalled(packageName)) {
            return -1;
        }

        Context context = WDCore.getInstance().getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int pid = -1;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo ai;

            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procList) {
                ai = runningAppProcessInfo;
                if (ai.processName.equalsIgnoreCase(packageName))
                    pid = ai.pid;
                // Stops at the first match, so if several processes share the name, the earliest
                // in the list wins.
                if (pid != -1) {
                    break;
                }
            }
        }

        return pid;
    }

    /**
     * Below API 21 this returns true without checking. Otherwise, AppOps MODE_ALLOWED for this
     * app's uid means granted, and any other mode falls through to false. The usage query in the
     * catch block runs only when the AppOps check threw; there, any stats from the last ten
     * seconds count as granted.
     */
    @SuppressLint("WrongConstant")
    public static boolean hasUsageStatsAccess() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        Context context = WDCore.getInstance().getApplicationContext();

        // 1. Standard check using AppOps
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            }
        } catch (Exception e) {
            WDCore.logException(e);

            // 2. Fallback when the AppOps check fails: attempt a real query; if it returns data, access is granted
            try {
                final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                final long currentTime = System.currentTimeMillis();
                if (usageStatsManager != null) {
                    List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 10, currentTime);
                    if (usageStatsList != null && !usageStatsList.isEmpty()) {
                        return true;
                    }
                }
            } catch (Exception e1) {
                WDCore.logException(e1);
            }
        }

        return false;
    }

    /**
     * The settings screen is addressed by an explicit component name. Where that activity does not
     * exist, startActivity throws and the user sees an error message instead.
     */
    public static void openUsageAccessSettings() {
        try {
            Context context = WDCore.getInstance().getApplicationContext();

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$UsageAccessSettingsActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            WDCore.logException(e);
            DialogUtils.showMessage("Error: Usage access settings not found");
        }
    }

    /**
     * True means the su launches were made for an installed package, not that the app stopped.
     * runRootCommand logs its own IOExceptions and does not wait for the command. The shell
     * receives "-c" and "am force-stop <package>".
     */
    public static boolean forceStopPackage(String packageName) {
        if (isPackageInstalled(packageName)) {
            try {
                runRootCommand("-c", "am force-stop " + packageName);
                return true;
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return false;
    }

    /**
     * Same contract as forceStopPackage, with "pm enable <package>" as the shell command.
     */
    public static boolean enablePackage(String packageName) {
        if (isPackageInstalled(packageName)) {
            try {
                runRootCommand("-c", "pm enable " + packageName);
                return true;
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return false;
    }

    /**
     * Scans the numeric entries under /proc and keeps a process only if it passes each filter in
     * turn. Its cgroup file must have exactly two lines. The memory line must end with the pid,
     * and the cpu line must not end with bg_non_interactive. The command line must not mention
     * systemui. The uid must fall outside 1000 to 1038 and give an app id of zero or more. Its
     * oom_score_adj must be 0 when readable. The trimmed command line is returned as the package
     * name, and an IOException skips that process after logging.
     */
    private static String[] getBackgroundProcessNames() {
        File[] files = new File("/proc").listFiles();
        ArrayList<String> packages = new ArrayList<>();

        // Holds the oom_score of the last added process. A candidate is added only with a strictly
        // lower score, so results run in falling score order: for scores 500, 300, 400 and 200 in
        // scan order, 500, 300 and 200 are added and 400 is skipped.
        int lastOomScore = Integer.MAX_VALUE;
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            int pid;
            try {
                // Entries whose names are not integers, such as self, are skipped.
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            try {
                String[] cgroupSplit = readFileText(String.format("/proc/%d/cgroup", pid)).split("\n");
                // The split relies on readFileText joining lines without a trailing newline, so a
                // two-line file yields exactly two parts.
                if (cgroupSplit.length != 2) {
                    continue;
                }

                String cpu = cgroupSplit[0];
                String memory = cgroupSplit[1];

                if (!memory.endsWith(Integer.toString(pid)) || cpu.endsWith("bg_non_interactive")) {
                    continue;
                }

                String cmdline = readFileText(String.format("/proc/%d/cmdline", pid));
                if (cmdline.contains("com.android.systemui")) {
                    continue;
                }

                // Takes the third colon field of the memory line, splits it on "/" and strips
                // "uid_" from the second part. A field "/uid_10123/pid_456" splits into "",
                // "uid_10123" and "pid_456", giving uid 10123.
                int uid = Integer.parseInt(memory.split(":")[2].split("/")[1].replace("uid_", ""));
                if (uid >= 1000 && uid <= 1038) {
                    continue;
                }

                // Subtracts 10000, then 100000 while the result is above 100000. A uid of 1010123
                // gives 1000123, then 123 after ten subtractions. A uid below 10000 gives a
                // negative id and is skipped.
                int appId = uid - 10000;
                while (appId > 100000) {
                    appId -= 100000;
                }

                if (appId < 0) {
                    continue;
                }

                // When oom_score_adj cannot be read, this filter is skipped and the process goes
                // straight to the oom_score comparison.
                File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                if (oomScoreAdj.canRead()) {
                    int oomAdj = Integer.parseInt(readFileText(oomScoreAdj.getAbsolutePath()));
                    if (oomAdj != 0) {
                        continue;
                    }
                }

                int oomscore = Integer.parseInt(readFileText(String.format("/proc/%d/oom_score", pid)));
                if (oomscore >= lastOomScore) {
                    continue;
                }

                lastOomScore = oomscore;
                packages.add(cmdline.trim());

            } catch (IOException e) {
                WDCore.logException(e);
            }
        }

        return packages.toArray(new String[packages.size()]);
    }

    /**
     * Same contract as forceStopPackage, with "pm disable <package>" as the shell command.
     */
    public static boolean disablePackage(String packageName) {
        if (isPackageInstalled(packageName)) {
            try {
                runRootCommand("-c", "pm disable " + packageName);
                return true;
            } catch (Exception e) {
                WDCore.logException(e);
            }
        }

        return false;
    }

    /**
     * Returns the file's lines joined by single newlines, with no trailing newline; the reader is
     * closed after the last line is read.
     */
    private static String readFileText(String file) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader readStream = new BufferedReader(new FileReader(file));
        String line = readStream.readLine();

        do {
            stringBuilder.append(line);
            line = readStream.readLine();
            if (line != null)
                stringBuilder.append("\n");
        } while (line != null);

        readStream.close();

        return stringBuilder.toString();
    }
}

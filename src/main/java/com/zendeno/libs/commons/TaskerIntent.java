/*
 * An Intent subclass filled with Tasker's run-task action, the task-name extra and the installed
 * Tasker package. A static check walks through installation, enablement, permission and receiver,
 * and stops at the first failure. Both the constructor and testStatus find the package through
 * getInstalledPackage, which picks the first installed name from PACKAGE_NAMES, so both address
 * the same package.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zendeno.libs.core.WDCore;

import java.util.List;

/**
 * The broadcast that asks the Tasker automation app to run one of its tasks by name, and the check
 * that tells whether Tasker will take it. AppLauncher.sendTaskerIntent sends it only when
 * testStatus returns OK.
 */
public class TaskerIntent extends Intent {

    /**
     * Result of testStatus. The runner shows one message per value.
     */
    public enum Status {
        OK,
        NotInstalled,
        NoPermission,
        NotEnabled,
        AccessBlocked,
        NoReceiver
    }

    // Tasker is published under two package names; the first one installed is used
    private static final String[] PACKAGE_NAMES = {"net.dinglisch.android.taskerm", "net.dinglisch.android.tasker"};
    /**
     * Both the sent intent and the probe in testStatus use this action, so the probe finds exactly
     * the receiver the broadcast would reach.
     */
    private static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
    /**
     * The extra key under which Tasker reads the task name.
     */
    private static final String EXTRA_TASK_NAME = "task_name";
    // The caller must hold this permission (declared in the manifest) for Tasker to run the task
    private static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";

    /**
     * Addressed to the installed Tasker package, so that the broadcast reaches its manifest
     * receiver on Android 8 and later.
     */
    public TaskerIntent(String taskName) {
        super(ACTION_TASK);
        putExtra(EXTRA_TASK_NAME, taskName);
        // When no Tasker package is installed, the package is set to null and the intent is left
        // unaddressed; testStatus reports that case as NotInstalled.
        setPackage(getInstalledPackage(WDCore.getInstance().getApplicationContext()));
    }

    /**
     * Checks, in this order, that Tasker is installed and enabled, that this app holds the
     * permission to run Tasker tasks, and that Tasker has an exported receiver for the broadcast.
     */
    public static Status testStatus(Context context) {
        String packageName = getInstalledPackage(context);
        if (packageName == null) {
            return Status.NotInstalled;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // An installed package that the user has disabled reads as NotEnabled. A package that
            // vanishes between the two lookups reads as NotInstalled.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (!applicationInfo.enabled) {
                return Status.NotEnabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return Status.NotInstalled;
        }

        // checkCallingOrSelfPermission also covers this app itself, so the check holds outside an
        // IPC call too.
        if (context.checkCallingOrSelfPermission(PERMISSION_RUN_TASKS) != PackageManager.PERMISSION_GRANTED) {
            return Status.NoPermission;
        }

        Intent probe = new Intent(ACTION_TASK);
        probe.setPackage(packageName);
        // The probe is limited to the Tasker package, so receivers of other apps for the same
        // action are not counted.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(probe, 0);
        if (receivers == null || receivers.isEmpty()) {
            return Status.NoReceiver;
        }

        // A receiver that is not exported cannot be reached from another app
        ActivityInfo receiver = receivers.get(0).activityInfo;
        if (receiver != null && !receiver.exported) {
            return Status.AccessBlocked;
        }

        return Status.OK;
    }

    /**
     * Returns null when no Tasker package is installed.
     */
    private static String getInstalledPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // The first installed name in PACKAGE_NAMES wins, so when both are installed the taskerm
        // package is used.
        for (String packageName : PACKAGE_NAMES) {
            try {
                // getPackageInfo throws NameNotFoundException for a missing package, which moves
                // the loop on to the next name.
                pm.getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next name
            }
        }
        return null;
    }
}

/*
 * Runs two one-shot system actions, each through the application context held by WDCore.
 */
package com.zendeno.libs.commons;

import android.content.Context;
import android.provider.CallLog;
import android.view.inputmethod.InputMethodManager;

import com.zendeno.libs.core.WDCore;

/**
 * Call log and input method actions of the runner.
 */
public class SystemUtils {

    /**
     * Deletes every call-log entry (needs WRITE_CALL_LOG; a SecurityException reaches the caller).
     */
    public static void clearCallLog() {
        Context context = WDCore.getInstance().getApplicationContext();
        // A null selection and null arguments match every row.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
    }

    /**
     * Opens the system keyboard chooser.
     */
    public static void showInputMethodPicker() {
        Context context = WDCore.getInstance().getApplicationContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the service is missing, nothing happens and no error is raised.
        if (inputMethodManager != null) {
            inputMethodManager.showInputMethodPicker();
        }
    }
}

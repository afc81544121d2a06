/*
 * Builds a custom toast from an inflated layout and shows it at once. A CountDownTimer then keeps
 * it on screen for the requested number of seconds by showing it again on every tick and
 * cancelling it when the timer finishes.
 */
package com.zendeno.libs.commons;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeno.droidautomation.R;

/**
 * The runner's result toast, drawn with one of the toast_layout themes (a logo R.id.toast_logo
 * and a text R.id.toast_text).
 */
public class ToastUtils {

    /**
     * @param gravity Gravity.TOP, CENTER_VERTICAL or BOTTOM
     * @param margin Horizontal and vertical margin, as a fraction of the screen
     * @param showLogo False hides the logo
     * @param layoutRes The toast_layout theme
     * @param displayTime Seconds on screen. A toast lasts 3.5 s at most, so it is shown again
     *                    every second until the time is up and then cancelled.
     */
    public static void show(Activity activity, String text, int gravity, float margin, boolean showLogo, int layoutRes, int displayTime) {
        // The view is inflated with no parent because the toast holds it. The layout must contain
        // both R.id.toast_text and R.id.toast_logo, or the calls below throw NullPointerException.
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        view.findViewById(R.id.toast_logo).setVisibility(showLogo ? View.VISIBLE : View.GONE);

        final Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.setMargin(margin, margin);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

        // With displayTime 5 the timer runs 5000 ms and ticks about once a second, re-showing the
        // toast, then cancels it. The long multiplier keeps the product from overflowing int, and
        // a displayTime of 0 finishes almost at once and cancels the first toast.
        new CountDownTimer(displayTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}

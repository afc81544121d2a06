/*
 * Holds an integer preference edited through a dialog with a seek bar, a large value label with an
 * optional suffix, and no negative button. The constructor reads the message, suffix, default and
 * max from the Android namespace attributes. The dialog views are built in onCreateDialogView and
 * refreshed in onBindDialogView. Each slider move is saved and reported to listeners at once, not
 * only when the dialog closes, and values below 1 are pushed back up to 1.
 */
package com.zendeno.preferences.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBarPreference
 * DialogPreference containing a Seekbar for arbitrary int values
 */
public class mySeekBar extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Start empty so that missing attributes leave no message and no suffix.
     */
    private String message;
    private String suffix;

    private int defaultValue;
    private int progressValue = 0;
    private int maxValue;
    private int minValue;

    // widgets
    private TextView valueView;
    private TextView messageView;
    private SeekBar slider;

    // context
    private Context context;

    public mySeekBar(Context context, AttributeSet attrs)
    {
        // constructor
        super(context, attrs);

        this.context = context;
        // With no negative button text, the dialog shows only its positive button.
        this.setNegativeButtonText(null);

        // get values from attrs
        message = "";
        suffix = "";

        int messageId = attrs
                .getAttributeResourceValue(
                        "http://schemas.android.com/apk/res/android",
                        "dialogMessage", 0);
        int suffixId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "text", 0);

        if (messageId != 0)
        {
            message = context.getString(messageId);
        }

        if (suffixId != 0)
        {
            // A leading space is added, so a value of 5 with suffix text "sec" displays as "5
            // sec".
            suffix = " "+context.getString(suffixId);
        }

        defaultValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "defaultValue",
                0);

        // Falls back to 30 when the layout sets no max.
        maxValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "max", 30);

        // Fixed lower bound applied in onProgressChanged; the SeekBar itself still allows 0.
        minValue = 1;
    }

    /**
     * Reapplies max and the stored progress each time the dialog view is bound, after
     * onCreateDialogView has created the slider.
     */
    @Override
    protected void onBindDialogView(View v)
    {
        // bind
        super.onBindDialogView(v);

        // set max of seekbar
        slider.setMax(maxValue);

        // set progress
        slider.setProgress(progressValue);
    }

    // On Create Dialog - Show Dialog containing a Seekbar
    @Override
    protected View onCreateDialogView()
    {
        // dialog view root
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        // dialog message
        messageView = new TextView(context);
        if (message != null)
        {
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(messageView);
        }

        // preference value
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        // seekbar
        slider = new SeekBar(context);
        // Registered before setProgress below, so the initial value also passes through
        // onProgressChanged and fills in the label.
        slider.setOnSeekBarChangeListener(this);
        layout.addView(slider, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Reloads the saved value each time the dialog opens, with the attribute default as
        // fallback.
        if (shouldPersist())
            progressValue = getPersistedInt(defaultValue);

        // set max
        slider.setMax(maxValue);

        // set progress
        slider.setProgress(progressValue);

        return layout;
    }

    // On Change: Update Text
    @Override
    @SuppressLint("UseValueOf")
    public void onProgressChanged(SeekBar seek, int newValue,
                                  boolean fromTouch)
    {
        // The label is updated before the minimum check, so a drag to 0 briefly shows "0". Then
        // setProgress(1) calls this method again, which shows, saves and reports 1.
        String str = String.valueOf(newValue);
        valueView.setText(suffix == null ? str : str.concat(suffix));
        if (newValue < minValue)
        {
            seek.setProgress(minValue);
            return;
        }

        // Saves immediately on each change, so the value is kept even if the dialog is dismissed.
        if (shouldPersist())
            persistInt(newValue);

        callChangeListener(new Integer(newValue));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue)
    {
        super.onSetInitialValue(restore, defaultValue);
        // When restoring, the persisted value is read (0 if the preference doesn't persist);
        // otherwise the default passed in is unboxed as an Integer.
        if (restore)
            progressValue = shouldPersist() ? getPersistedInt(this.defaultValue)
                    : 0;
        else
            progressValue = (Integer) defaultValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek)
    {
    }

}

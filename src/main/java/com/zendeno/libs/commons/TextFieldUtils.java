/*
 * Static helpers that each take one widget and one saved string (two for the time picker) and push
 * the parsed value into the widget. The editors' load methods call them after their views are
 * bound. Every helper either returns early or catches NumberFormatException, so a missing or
 * malformed value leaves the widget unchanged and never aborts the load. The seek bar's maximum is
 * the one thing applied whatever the value is.
 */
package com.zendeno.libs.commons;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

/**
 * Restores the widgets of an editor from the field values it saved (edit mode). The values are
 * the strings the editors store: spinner positions and numbers as decimal text ("2"), check
 * boxes and toggles as "true"/"false", text fields as typed. A null value (missing key) leaves
 * the widget as laid out, and so does a spinner position that is not a number or out of range.
 */
public class TextFieldUtils {

    public static void setValue(EditText field, String value) {
        if (value != null) {
            field.setText(value);
        }
    }

    public static void setValue(Spinner spinner, String value) {
        if (value == null) {
            return;
        }
        try {
            // Trim lets " 3" parse as 3. The range check against getCount means a saved position
            // past the end of a shorter adapter is ignored rather than handed to setSelection.
            int position = Integer.parseInt(value.trim());
            if (position >= 0 && position < spinner.getCount()) {
                spinner.setSelection(position);
            }
        } catch (NumberFormatException e) {
            // Not a position: keep the current selection
        }
    }

    /**
     * Check boxes and toggle buttons.
     */
    public static void setValue(CompoundButton button, String value) {
        if (value != null) {
            // Boolean.parseBoolean gives true only for "true", in any case, so a saved "1" or
            // "yes" unchecks the button.
            button.setChecked(Boolean.parseBoolean(value));
        }
    }

    /**
     * The maximum is set even without a value; the progress is capped at it by the SeekBar.
     */
    public static void setValue(SeekBar seekBar, String value, int max) {
        // The maximum is set before the early return and before setProgress, so the cap uses the
        // new maximum; with max 100 a saved "150" ends at 100.
        seekBar.setMax(max);
        if (value == null) {
            return;
        }
        try {
            seekBar.setProgress(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            // Not a number: keep the current progress
        }
    }

    public static void setValue(NumberPicker picker, String value) {
        if (value == null) {
            return;
        }
        try {
            picker.setValue(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            // Not a number: keep the current value
        }
    }

    /**
     * Hour and minute as saved from getCurrentHour/getCurrentMinute (24-hour clock).
     */
    public static void setValue(TimePicker timePicker, String hour, String minute) {
        // One try covers both parts. If the hour fails to parse, the minute is skipped too; if
        // only the minute fails, the hour has already been applied.
        try {
            if (hour != null) {
                timePicker.setCurrentHour(Integer.parseInt(hour.trim()));
            }
            if (minute != null) {
                timePicker.setCurrentMinute(Integer.parseInt(minute.trim()));
            }
        } catch (NumberFormatException e) {
            // Not a number: keep the current time
        }
    }
}

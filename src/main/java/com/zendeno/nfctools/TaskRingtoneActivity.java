/*
 * Keeps the task type, RingtoneManager type and picker title given by each subclass, and always
 * uses the task_ringtone layout. onSelectToneButtonClick opens the system picker under
 * PICKER_REQUEST, and onPickerResult turns the picked URI into a Ringtone and writes its title
 * into the value field with setValueText. The URI itself is not kept anywhere.
 */
package com.zendeno.nfctools;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.zendeno.libs.commons.DialogUtils;

/**
 * Base of the notification and alarm tone editors, which work like TaskRingtone1Activity: the user
 * picks a tone with the system ringtone picker, and only its title is kept as the task value.
 */
public abstract class TaskRingtoneActivity extends TaskTextFieldActivity {

    // RingtoneManager type listed by the picker, and the picker title
    private final int ringtoneType;
    private final int pickerTitle;

    /**
     * pickerTitle is a string resource id, resolved with getString only when the picker opens.
     */
    protected TaskRingtoneActivity(int taskType, int ringtoneType, int pickerTitle) {
        super(taskType, R.layout.task_ringtone);
        this.ringtoneType = ringtoneType;
        this.pickerTitle = pickerTitle;
    }

    @Override
    protected void onPickerResult(Intent data) {
        // A null Ringtone from getRingtone throws inside this block. It ends in the error dialog
        // instead of a crash.
        try {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI leaves the current title unchanged.
            if (uri != null) {
                Ringtone toneSelected = RingtoneManager.getRingtone(this, uri);
                setValueText(toneSelected.getTitle(this));
            }
        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
    }

    public void onSelectToneButtonClick(View view) {
        try {
            Intent soundPickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(pickerTitle));
            // The silent entry is hidden and the default entry shown, so the user picks either a
            // real tone or the system default.
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            soundPickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
            // Any failure to start the picker, such as no app handling the action, ends in the
            // error dialog.
            startActivityForResult(soundPickIntent, PICKER_REQUEST);
        } catch (Exception e) {
            DialogUtils.showMessage(this, getString(R.string.error));
        }
    }
}

/*
 * Shows an alert dialog whose title, message and icon come from the extras DialogTitle,
 * DialogMessage and DialogIcon. A missing or empty title falls back to the app name, and an icon
 * of -1 or an absent one falls back to the launcher icon. The activity finishes when OK is
 * pressed, or at once when there is no message.
 */
package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.zendeno.droidautomation.R;

public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        int icon = intent.getIntExtra("DialogIcon", -1);
        String title = intent.getStringExtra("DialogTitle");
        String message = intent.getStringExtra("DialogMessage");

        int defIcon = R.drawable.ic_launcher;

        if (title == null) {
            title = getString(R.string.app_name);
        }

        if (title.isEmpty()) {
            title = getString(R.string.app_name);
        }

        if (icon == -1) {
            icon = defIcon;
        }

        // Without a message no dialog is shown and the activity closes at once.
        if (message != null) {

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNegativeButton(getString(android.R.string.ok), (dialog, which) -> finish())
                    .setIcon(icon)
                    .setTitle(title)
                    .show();

        } else {

            finish();
        }
    }
}

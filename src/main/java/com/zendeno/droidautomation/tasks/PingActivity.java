/*
 * Shows the text passed in the extra key_intent_ping_result in a single TextView. If that extra is
 * missing or empty, a ping error string is shown instead. The close button finishes the activity,
 * and the lifecycle overrides only call their superclass.
 */
package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendeno.droidautomation.R;

public class PingActivity extends Activity {

    /**********************************************************************************************
     * PUBLIC METHODS
     *********************************************************************************************/

    private TextView textView;

    public PingActivity() {

    }

    /**
     * Public, void and taking one View, which is the form a layout's android:onClick attribute
     * needs.
     */
    public void OnClickButtonClose(View v) {

        finish();
    }

    /**********************************************************************************************
     * OVERRIDE METHODS
     *********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ping_activity);

        // The layout must contain textview_ping, or the setText calls below fail.
        textView = findViewById(R.id.textview_ping);

        Intent intent = getIntent();

        // Null and empty are handled alike: both fall through to the error text.
        String result = intent.getStringExtra("key_intent_ping_result");
        if (result != null) {
            if (!result.isEmpty()) {
                textView.setText(result);
                return;
            }
        }

        textView.setText(getString(R.string.exe_task_ping_error));
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
}

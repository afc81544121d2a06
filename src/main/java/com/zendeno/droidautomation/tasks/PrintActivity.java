/*
 * Reads a file path and three integer modes from the launching intent. Each mode is mapped so that
 * 0 gives one fixed value and any other number gives the other one. The results are stored under
 * kColorMode, kScaleMode and kOrientation for PrintUtils.printFile.
 */
package com.zendeno.droidautomation.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;

import com.zendeno.libs.commons.PrintUtils;

import java.util.HashMap;

/**
 * Hands an image file to PrintUtils.printFile. The activity finishes when onFinish() is called back,
 * or earlier on any bad input.
 */
public class PrintActivity extends Activity implements PrintHelper.OnPrintFinishCallback {

    /**********************************************************************************************
     *
     * PUBLIC INTERFACE
     *
     *********************************************************************************************/

    @Override
    public void onFinish() {

        finish();
    }

    /**********************************************************************************************
     *
     * OVERRIDE METHODS
     *
     *********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {

            finish();
            return;
        }

        // All four extras must be present; any one missing ends the activity with nothing printed.
        if (!intent.hasExtra("kIntentImageFile") || !intent.hasExtra("kIntentColorMode") ||
                !intent.hasExtra("kIntentScaleMode") || !intent.hasExtra("kIntentOrientation")) {

            finish();
            return;
        }

        try {

            String filePath = intent.getStringExtra("kIntentImageFile");
            if (filePath == null) {

                finish();
                return;
            }

            // The extras are known to exist here, so the default 0 only applies when an extra has
            // a type other than int.
            int extraColorMode = intent.getIntExtra("kIntentColorMode", 0);
            int extraScaleMode = intent.getIntExtra("kIntentScaleMode", 0);
            int extraOrientation = intent.getIntExtra("kIntentOrientation", 0);

            HashMap<String, Integer> params = new HashMap<>();

            // Color mode 0 becomes 2 and any other value 1; scale mode and orientation 0 both
            // become 1 and any other value 2.
            params.put("kColorMode", (extraColorMode == 0) ? 2 : 1);
            params.put("kScaleMode", (extraScaleMode == 0) ? 1 : 2);
            params.put("kOrientation", (extraOrientation == 0) ? 1 : 2);

            // this is passed twice: once as the context and once as the callback whose onFinish()
            // closes the activity.
            PrintUtils.printFile(filePath, this, params, this);

        } catch (Exception ex) {

            // Any exception while reading the extras or starting the print closes the activity
            // with nothing printed.
            finish();
        }
    }

}

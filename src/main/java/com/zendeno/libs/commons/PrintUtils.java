/*
 * Prints an image through the support PrintHelper, either from a Bitmap or from a file decoded to
 * ARGB_8888. Print options come from a map of integer values under kColorMode, kOrientation and
 * kScaleMode. printFile decodes the image and then takes the same path as printBitmap. An optional
 * callback is handed to PrintHelper to signal when the job ends.
 */
package com.zendeno.libs.commons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.print.PrintHelper;

import java.util.HashMap;

public class PrintUtils {

    /**
     * With no map or an empty one, all three options are set to color, landscape and fit. With a
     * non-empty map only the keys present are set, and the others keep PrintHelper's own defaults.
     * Unrecognized values fall back per key; for example, kOrientation 7 becomes landscape.
     */
    public static void printBitmap(Bitmap bitmap, Activity activity, HashMap<String, Integer> params, PrintHelper.OnPrintFinishCallback printCompleted) {
        PrintHelper photoPrinter = new PrintHelper(activity);

        if (params==null || params.isEmpty()) {
            // Default Configuration
            photoPrinter.setColorMode(PrintHelper.COLOR_MODE_COLOR);
            photoPrinter.setOrientation(PrintHelper.ORIENTATION_LANDSCAPE);
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        }
        else {


            if (params.containsKey("kColorMode")) {
                int iParamColorMode = params.get("kColorMode");
                if (iParamColorMode!=PrintHelper.COLOR_MODE_COLOR && iParamColorMode!=PrintHelper.COLOR_MODE_MONOCHROME) {
                    iParamColorMode=PrintHelper.COLOR_MODE_COLOR;
                }
                photoPrinter.setColorMode(iParamColorMode);
            }

            if (params.containsKey("kOrientation")) {
                int iParamOrientation = params.get("kOrientation");
                if (iParamOrientation!=PrintHelper.ORIENTATION_LANDSCAPE && iParamOrientation!=PrintHelper.ORIENTATION_PORTRAIT) {
                    iParamOrientation=PrintHelper.ORIENTATION_LANDSCAPE;
                }
                photoPrinter.setOrientation(iParamOrientation);
            }

            if (params.containsKey("kScaleMode")) {
                int iParamScaleMode = params.get("kScaleMode");
                if (iParamScaleMode!=PrintHelper.SCALE_MODE_FILL && iParamScaleMode!=PrintHelper.SCALE_MODE_FIT) {
                    iParamScaleMode=PrintHelper.SCALE_MODE_FIT;
                }
                photoPrinter.setScaleMode(iParamScaleMode);
            }

        }

        // The job is always named Print job. The callback overload is used only when a callback is
        // given.
        if (printCompleted!=null) {
            photoPrinter.printBitmap("Print job",bitmap,printCompleted);
        }
        else {
            photoPrinter.printBitmap("Print job",bitmap);
        }


    }

    public static void printFile(String sBitmapFilePath, Activity activity, HashMap<String, Integer> params, PrintHelper.OnPrintFinishCallback printCompleted) {
        // Load the bitmap from file
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap theBitmap = BitmapFactory.decodeFile(sBitmapFilePath, bitmapOptions);

        // Print the bitmap
        printBitmap(theBitmap,activity,params,printCompleted);

    }
    
    /**
     * Reports whether the platform print framework that printBitmap relies on is available.
     */
    public static boolean isPrintSupported() {
        return PrintHelper.systemSupportsPrint();
    }
    
}

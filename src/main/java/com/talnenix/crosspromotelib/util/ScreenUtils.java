/*
 * Returns the pixel width of the activity's default display, read into a freshly made
 * DisplayMetrics.
 */
package com.talnenix.crosspromotelib.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}

/*
 * Posts a runnable to an activity's UI thread, ignoring a null activity and printing any error.
 */
package com.talnenix.crosspromotelib.util;

import android.app.Activity;

public class ThreadUtils {

    public static void runUIThread(Activity activity, Runnable runnable) {
        try {
            if (activity != null) activity.runOnUiThread(runnable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

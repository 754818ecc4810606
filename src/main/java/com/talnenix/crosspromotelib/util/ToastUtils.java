/*
 * Shows a long toast from any thread by handing it to the activity's UI thread; a null activity
 * shows nothing.
 */
package com.talnenix.crosspromotelib.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * Message text shown when a download begins.
     */
    public static final String DOWNLOAD_START_TOAST = "开始下载";

    public static void toastLong(Activity activity, final String toastStr) {
        ThreadUtils.runUIThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors while building or showing the toast are printed and swallowed.
                    Toast.makeText(activity, toastStr, Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
}

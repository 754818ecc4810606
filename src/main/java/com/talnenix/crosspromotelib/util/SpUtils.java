/*
 * Reads and writes int values in the library's private preferences file; writes use apply, so they
 * reach disk in the background while later reads in the same process see them at once.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnenix.crosspromotelib.CrossConstans;

public class SpUtils {

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(CrossConstans.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValueFromSP(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void setParam(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).apply();
    }
}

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

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSP(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}

/*
 * Stand-in for the online-parameters SDK (com.umeng.onlineconfig) and its server, which no registry
 * serves. updateOnlineConfig fetches the app's parameters, one JSON object, on a background thread
 * from the address in the system property "onlineconfig.url" (point it at this machine; with none
 * set nothing is fetched). The last answer is kept in the app's SharedPreferences; an answer that
 * differs from the kept one is handed to the listener's onDataReceived.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OnlineConfigAgent {
    private static final String TAG = "OnlineConfigAgent";
    public static final String URL_PROPERTY = "onlineconfig.url";
    private static final String SP_FILE_NAME = "onlineconfig";
    private static final String SP_KEY_PARAMS = "config_params";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private volatile UmengOnlineConfigureListener mListener;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        mListener = listener;
    }

    public void updateOnlineConfig(Context context) {
        final String address = System.getProperty(URL_PROPERTY);
        if (address == null || address.isEmpty()) {
            Log.e(TAG, "updateOnlineConfig: no " + URL_PROPERTY + " set, nothing fetched");
            return;
        }
        final SharedPreferences sp = getSP(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String answer = fetch(address);
                    JSONObject params = new JSONObject(answer);
                    if (answer.equals(sp.getString(SP_KEY_PARAMS, null))) {
                        return;
                    }
                    sp.edit().putString(SP_KEY_PARAMS, answer).commit();
                    UmengOnlineConfigureListener listener = mListener;
                    if (listener != null) {
                        listener.onDataReceived(params);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateOnlineConfig failed: " + address, e);
                }
            }
        }).start();
    }

    // The kept parameters, or null before the first answer.
    public JSONObject getConfigParamsJson(Context context) {
        String kept = getSP(context).getString(SP_KEY_PARAMS, null);
        try {
            return kept == null ? null : new JSONObject(kept);
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(8 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            return out.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }
}

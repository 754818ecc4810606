/*
 * Stand-in for the listener of the online-parameters SDK (com.umeng.onlineconfig), which no registry
 * serves; see OnlineConfigAgent in this folder.
 */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject jsonObject);
}

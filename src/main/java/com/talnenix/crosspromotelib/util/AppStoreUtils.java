/*
 * Classifies link strings as direct APK downloads or app-store links; both checks return false for
 * null.
 */
package com.talnenix.crosspromotelib.util;

public class AppStoreUtils {

    public static boolean isDownLoadUrl(String url) {
        return url != null && url.endsWith(".apk");
    }

    public static boolean isAppStoreUrl(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }
}

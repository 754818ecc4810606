/*
 * Android package helpers that launch the system installer for a downloaded APK, check whether a
 * package is installed, and read this app's own package name. On Android N and later, installApp
 * uses getPackageName to build the FileProvider authority. All methods swallow exceptions, so
 * failures show only as no installer screen, false, or an empty name.
 */
package com.talnenix.crosspromotelib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    public static void installApp(final Activity activity, final String filePath,final String fileProviderName) {

        ThreadUtils.runUIThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "开始执行安装: " + filePath);
                    File apkFile = new File(filePath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Log.e(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is this package name plus the given suffix, e.g.
                        // com.example.app + "." + fileprovider gives com.example.app.fileprovider;
                        // it must match a provider declared in the manifest or getUriForFile
                        // throws.
                        Uri contentUri = FileProvider.getUriForFile(
                                activity
                                ,CommonUtils.getPackageName(activity) + "." + fileProviderName
                                , apkFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }else {
                        Log.e(TAG, "正常进行安装");
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);
                }catch (Throwable t){
                    t.printStackTrace();
                }

            }
        });
    }


    public static boolean checkAppInstall(Context context, String pkgName) {
        try {
            // Null or empty names are rejected before asking the PackageManager.
            if (pkgName == null || TextUtils.isEmpty(pkgName))
                return false;
            // GET_UNINSTALLED_PACKAGES also matches packages removed with data kept; an unknown
            // name throws NameNotFoundException, caught below as false.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(pkgName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info == null) {
                return false;
            }
            return pkgName.equals(info.packageName);
        } catch (Throwable throwable) {
            return false;
        }
    }

    public static String getPackageName(Context context){
        // Stays empty when the lookup fails, so callers get "" rather than null.
        String packageName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return packageName;
    }
}

/*
 * Resolves a link by following HTTP redirects by hand on a background thread and reports the
 * outcome through the listener's onJumpDone with SUCCESS or FAILURE and the URL reached. An empty
 * link fails at once, and a download link succeeds at once without any network call. Each loop
 * pass sends one GET with automatic redirects off. A 200 succeeds, a redirect code takes its
 * Location as the next URL, and any other code fails. A redirect target that is an app store or
 * download link also ends the chain with success. The thread writes each new URL into the field
 * mDirectionUrl, so every report carries the latest URL.
 */
package com.talnenix.crosspromotelib.util;

import android.text.TextUtils;
import android.util.Log;

import com.talnenix.crosspromotelib.listener.JumpListener;
import com.talnenix.crosspromotelib.listener.JumpListenerImpl;

import java.net.HttpURLConnection;
import java.net.URL;

// java实现跳转逻辑
public class JavaJumpUtils {

    private static final String TAG = "JavaJumpUtils";
    /**
     * Holds the URL currently being requested; the worker thread overwrites it with each Location
     * header, so logs and callbacks show the last hop.
     */
    private String mDirectionUrl;
    /**
     * The count starts at 1 and is checked before each request, so passes 1 to 7 make requests and
     * the eighth reports failure: at most seven requests, the first plus six redirects.
     */
    private static final int DEFAULT_MAX_JUMPS = 8; // 最大跳次数

    /**
     * Returns at once. The two early cases call the listener on the caller's thread, while network
     * outcomes call it on the new background thread.
     */
    public void startJavaJump(final String jumpUrl, final JumpListenerImpl jumpListener) {
        try {
            mDirectionUrl = jumpUrl;
            if (mDirectionUrl == null || TextUtils.isEmpty(mDirectionUrl)) {
                Log.e(TAG, "跳转失败 跳转前判断地址为空 直接return:" + mDirectionUrl);
                if (jumpListener != null)
                    jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                return;
            }
            // A link that is already a download link needs no resolving, so it is reported as the
            // final URL without opening a connection.
            if (AppStoreUtils.isDownLoadUrl(mDirectionUrl)) {
                Log.e(TAG, "跳转成功 跳转前判断.apk结尾 直接return:" + mDirectionUrl);
                if (jumpListener != null)
                    jumpListener.onJumpDone(JumpListener.SUCCESS, mDirectionUrl);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "start mDirectionUrl:" + mDirectionUrl);
                    // Counts requests in this chain; it is local to the thread, while the URL
                    // itself lives in the shared field.
                    int jumpCount = 1;
                    HttpURLConnection conn = null;
                    try {
                        while (true) {
                            // 超过最大跳次数则判定为跳转失败
                            if (jumpCount >= DEFAULT_MAX_JUMPS) {
                                Log.e(TAG, "跳转失败 跳转次数超限 :" + mDirectionUrl);
                                if (jumpListener != null)
                                    jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                                return;
                            }
                            // A relative Location with no scheme makes this constructor throw, and
                            // the outer catch reports it as failure.
                            URL url = new URL(mDirectionUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(5 * 1000);   // 一般5秒超时
                            conn.setReadTimeout(8 * 1000);
                            conn.setDoInput(true);
                            conn.setDoOutput(false);
                            conn.setUseCaches(false);
                            // Redirects are handled by hand so that each Location can be tested
                            // for store or download links and counted against the jump limit.
                            conn.setInstanceFollowRedirects(false);    // 不自动跳转，手动处理重定向
                            conn.setRequestProperty("Accept-Encoding", "gzip");
                            conn.connect();

                            int responseCode = conn.getResponseCode();
                            Log.e(TAG, "开始跳转responseCode:" + responseCode + "  jumpCount:"
                                    + jumpCount + "    urlStr" + mDirectionUrl);
                            // Only an exact 200 counts as success; other 2xx codes fall to the
                            // failure branch.
                            if (responseCode == 200) {  // response为200则视为跳转成功
                                Log.e(TAG, "跳转成功 200  url:" + mDirectionUrl);
                                if (jumpListener != null)
                                    jumpListener.onJumpDone(JumpListener.SUCCESS, mDirectionUrl);
                                return;
                            } else if (responseCode == 301 || responseCode == 302 || responseCode == 303
                                    || responseCode == 307 || responseCode == 308) {
                                mDirectionUrl = conn.getHeaderField("Location"); // 跳转
                                // 跳转目标是应用商店或下载地址则视为跳转成功
                                if (AppStoreUtils.isAppStoreUrl(mDirectionUrl)
                                        || AppStoreUtils.isDownLoadUrl(mDirectionUrl)) {
                                    Log.e(TAG, "跳转成功 isAppStoreUrl || downloadUrl url:" +
                                            mDirectionUrl);
                                    if (jumpListener != null)
                                        jumpListener.onJumpDone(JumpListener.SUCCESS, mDirectionUrl);
                                    return;
                                }
                                if (mDirectionUrl == null || TextUtils.isEmpty(mDirectionUrl)) {
                                    Log.e(TAG, "跳转失败 location是空  url:" + mDirectionUrl); // 若从response拿到的location为空
                                    if (jumpListener != null)
                                        jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                                    return;
                                }
                                // Counted only when another hop follows, so a chain of six
                                // redirects still reaches its seventh request.
                                jumpCount++;
                                // 每次重定向前关闭当前连接
                                try {
                                    // Closes this hop's connection before the variable is reused,
                                    // since the finally block only disconnects the last one.
                                    conn.disconnect();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    Log.e(TAG, "跳转失败 关闭connect 发生异常url:" + mDirectionUrl);
                                    if (jumpListener != null)
                                        jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                                    // Cleared so the finally block does not try to disconnect the
                                    // same connection a second time.
                                    conn = null;
                                    return;
                                }
                                continue;
                            } else {
                                Log.e(TAG, "跳转失败 responseCode:" + responseCode + "  url:" +
                                        mDirectionUrl);
                                if (jumpListener != null)
                                    jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                                return;
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Log.e(TAG, "跳转失败 跳转发生异常url:" + mDirectionUrl);
                        if (jumpListener != null)
                            jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                    } finally {
                        try {
                            // Releases the connection left open by whichever branch returned or
                            // threw.
                            if (conn != null) conn.disconnect();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e(TAG, "跳转失败 关闭connect 发生异常url:" + mDirectionUrl);
                            if (jumpListener != null)
                                jumpListener.onJumpDone(JumpListener.FAILURE, mDirectionUrl);
                        }
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

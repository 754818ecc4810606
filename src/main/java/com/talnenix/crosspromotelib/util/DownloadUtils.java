/*
 * Downloads a file, typically an APK, into the app's download directory and reports progress
 * through a DownloadListener. The constructor resolves the directory once. downloadFile derives
 * the target path from the URL's last segment, recreates an empty file there and starts the
 * request via DownloadRequestController. Because Retrofit delivers its callback on the main
 * thread, writeFile2Disk copies the body on a new background thread, so DownloadListener callbacks
 * run on that worker thread. The target file and path live in fields and are overwritten by each
 * call.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnenix.crosspromotelib.listener.DownloadListener;
import com.talnenix.crosspromotelib.listener.DownloadRequestListenerImpl;
import com.talnenix.crosspromotelib.net.DownloadRequestController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 下载 apk
 */

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    /**
     * Download directory from FileUtils.getDownloadPath; stays null if that lookup throws.
     */
    private String mDownLoadPath;
    private File mFile;
    /**
     * Full path of the current target file; also the path reported to onFinish.
     */
    private String mApkAbsPath;

    public DownloadUtils(Context context) {
        try {
            mDownLoadPath = FileUtils.getDownloadPath(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void downloadFile(final String url, final DownloadListener downloadListener) {
        try {
            String target = url;
            if (FileUtils.createOrExistsDir(mDownLoadPath)) {
                int lastSlashIndex = target.lastIndexOf('/');
                if (lastSlashIndex != -1) {
                    target = target.substring(lastSlashIndex);
                    mApkAbsPath = mDownLoadPath + target;
                }
            }
            // Returns without any listener callback when no target path was derived.
            if (TextUtils.isEmpty(mApkAbsPath)) {
                Log.e(TAG, "downloadVideo: 存储路径为空了:" + mApkAbsPath);
                return;
            }
            mFile = new File(mApkAbsPath);
            //存在就先删除掉
            if (FileUtils.isFileExists(mFile)) {
                mFile.delete();
            }

            try {
                // Each permission change runs as a separate process that is not waited on; a
                // failure to start it is only printed.
                new ProcessBuilder("chmod", "755", mDownLoadPath).start();
                new ProcessBuilder("chmod", "644", mApkAbsPath).start();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (FileUtils.createOrExistsFile(mFile)) {
                Log.e(TAG, "downloadVideo 开始下载:" + url);
                // Request success and failure arrive through this anonymous subclass; network
                // failures reach the caller as a generic failure message.
                DownloadRequestController.download(url, new DownloadRequestListenerImpl() {
                    @Override
                    public void onSuccess(final Response<ResponseBody> response) {
                        super.onSuccess(response);
                        // The streamed body is read on a new thread because network reads can't
                        // run on the main thread, where Retrofit delivers this callback.
                        Thread thread = new Thread() {
                            public void run() {
                                super.run();
                                writeFile2Disk(response, mFile, downloadListener);
                            }
                        };
                        thread.start();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        if (downloadListener != null) {
                            downloadListener.onFailure("网络错误！");
                        }
                    }
                });
            } else {
                Log.e(TAG, "mApkAbsPath 文件创建失败 无法下载");
                if (downloadListener != null) {
                    downloadListener.onFailure("文件创建失败");
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 文件写入到磁盘
     */
    private void writeFile2Disk(Response<ResponseBody> response, File file, DownloadListener downloadListener) {
        long currentLength = 0;
        OutputStream os = null;
        InputStream is = null;
        try {
            if (downloadListener != null) {
                downloadListener.onStart();
            }
            // A null body also covers non-2xx HTTP responses, which Retrofit delivers here as
            // successes.
            if (response == null || response.body() == null) {
                Log.e(TAG, "response 为空 下载失败");
                if (downloadListener != null) {
                    downloadListener.onFailure("资源错误！");
                }
                return;
            }
            is = response.body().byteStream();
            long totalLength = response.body().contentLength();
            // An unknown length (-1) or an empty body counts as failure, which also keeps the
            // percent division below from dividing by zero.
            if (totalLength <= 0) {
                if (downloadListener != null) {
                    downloadListener.onFailure("文件size为0");
                }
                Log.e(TAG, "totalLength 为空:" + totalLength + "  下载失败 return");
                return;
            }
            os = new FileOutputStream(file);

            int len;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;
                if (downloadListener != null) {
                    // Percent uses integer arithmetic on long values, e.g. 512 of 2048 bytes gives
                    // 51200 / 2048 = 25; the same percent may repeat across 1024-byte reads.
                    downloadListener.onProgress((int) (currentLength * 100 / totalLength));
                }
                // onFinish fires on the read where the integer percent equals 100, which happens
                // once the bytes written reach totalLength.
                if ((int) (currentLength * 100 / totalLength) == 100) {
                    if (downloadListener != null) {
                        downloadListener.onFinish(mApkAbsPath);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any read or write error becomes a generic failure callback, after onStart has
            // already fired.
            throwable.printStackTrace();
            if (downloadListener != null) {
                downloadListener.onFailure("未知错误！");
            }
        } finally {
            // Each stream is closed in its own try so a failing close of one doesn't skip the
            // other.
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }
}

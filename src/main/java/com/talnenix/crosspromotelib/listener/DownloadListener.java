/*
 * Callback set reporting a file download's start, percent progress, saved path or failure.
 */
package com.talnenix.crosspromotelib.listener;

public interface DownloadListener {
    void onStart();

    void onProgress(int currentProgress);

    void onFinish(String path);

    void onFailure(String error);
}

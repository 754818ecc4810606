/*
 * Empty implementation of every DownloadListener callback, so a caller overrides only the events
 * it needs, as the download test does.
 */
package com.talnenix.crosspromotelib.listener;

public class DownloadListenerImpl implements DownloadListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int currentProgress) {
    }

    @Override
    public void onFinish(String path) {
    }

    @Override
    public void onFailure(String error) {
    }
}

/*
 * No-op base implementation of IDownloadRequestListener, so subclasses override only the callbacks
 * they need; DownloadUtils extends it anonymously.
 */
package com.talnenix.crosspromotelib.listener;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadRequestListenerImpl implements IDownloadRequestListener {
    @Override
    public void onSuccess(Response<ResponseBody> response) {

    }

    @Override
    public void onFailure(String msg) {

    }
}

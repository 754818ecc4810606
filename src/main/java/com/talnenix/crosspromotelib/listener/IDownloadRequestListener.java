/*
 * Receives the raw Retrofit response or a failure message from DownloadRequestController.download.
 */
package com.talnenix.crosspromotelib.listener;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface IDownloadRequestListener {
    void onSuccess(Response<ResponseBody> response);

    void onFailure(String msg);
}

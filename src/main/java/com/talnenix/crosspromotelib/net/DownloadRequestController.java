/*
 * Starts an asynchronous streaming GET for a full download URL and forwards the outcome to an
 * IDownloadRequestListener. Each call builds a fresh Retrofit instance through RetrofitController,
 * creates the RtDownloadInterface proxy and enqueues the call. Retrofit then invokes either
 * onResponse or onFailure, which pass on the response or the error message. Every step is wrapped
 * so exceptions are printed rather than thrown to the caller, and a null listener is allowed.
 */
package com.talnenix.crosspromotelib.net;

import android.util.Log;

import com.talnenix.crosspromotelib.listener.IDownloadRequestListener;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadRequestController {
    private static final String TAG = "DownloadController";

    public static void download(String downloadUrl, final IDownloadRequestListener listener) {
        try {
            Log.e(TAG, "DownloadRequestController request start");
            Retrofit retrofit = RetrofitController.getRetrofit();
            // RetrofitController returns null when building fails; the download is then abandoned
            // without any listener callback.
            if (retrofit == null) {
                Log.e(TAG, "DownloadRequestController retrofit is null return");
                return;
            }
            RtDownloadInterface rtDownloadInterface = retrofit.create(RtDownloadInterface.class);
            Call<ResponseBody> call = rtDownloadInterface.downloadFile(downloadUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        Log.e(TAG, "DownloadController onSuccess");
                        // Retrofit calls onResponse for any HTTP status, so error codes also reach
                        // listener.onSuccess; for non-2xx responses the body is null, which the
                        // receiver must check.
                        if (response != null) {
                            int code = response.code();
                            String message = response.message();
                            Log.e(TAG, "DownloadController onSuccess code:" + code + "  message:" + message);
                        }
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    try {

                        if (listener != null) {
                            // Only the throwable's message is forwarded, and that message can be
                            // null.
                            listener.onFailure(t.getMessage());
                        }

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}

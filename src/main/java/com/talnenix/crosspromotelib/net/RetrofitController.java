/*
 * Builds a new Retrofit client on every call, using RequestConstans.BASE_URL and a Gson converter.
 * Builder failures, such as a malformed base URL, are printed and reported as null.
 */
package com.talnenix.crosspromotelib.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitController {
    private static final String TAG = "RetrofitController";

    public static Retrofit getRetrofit() {
        try {
            return new Retrofit.Builder()
                    .baseUrl(RequestConstans.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}

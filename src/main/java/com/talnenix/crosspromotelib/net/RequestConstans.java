/*
 * Holds the server base URL that RetrofitController passes to the Retrofit builder.
 */
package com.talnenix.crosspromotelib.net;

public class RequestConstans {

    //服务器url
    public static final String BASE_URL = "http://server.example/";

}

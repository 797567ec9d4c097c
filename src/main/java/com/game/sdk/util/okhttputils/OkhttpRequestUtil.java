/*
 * Sends GET and POST requests asynchronously through one shared OkHttpClient, putting the
 * parameters in the query string or in a URL-encoded form body. The reply arrives on an OkHttp
 * worker thread in the given TCallback, which turns it into onSuccess or onFaild on the main
 * thread.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkhttpRequestUtil {
    /**
     * One client for all calls, so its connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(Context context, String url, Map<String, Object> params, TCallback<?> callback) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, before any request is
        // queued.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are dropped rather than sent as text. For params {mobile: "13800000001",
            // code: null}, only mobile=13800000001 is sent. Other values go through
            // String.valueOf, so 0 becomes "0".
            if (param.getValue() != null) {
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(callback);
    }

    public static void post(Context context, String url, Map<String, Object> params, TCallback<?> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                body.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }
}

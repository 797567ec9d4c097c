/*
 * Adapts OkHttp's callback to the SDK's JSON replies and delivers every outcome on the main thread
 * through a Handler. A network error gives onFaild(-1, the exception message). A non-2xx status
 * gives the HTTP code and its reason phrase. A reply whose code is not 1 gives that code with its
 * msg, and an unparsable reply gives -1 with the body. Only a code of 1 reaches onSuccess, with
 * the whole JSON object mapped onto clazz.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 解析服务器返回的 JSON：code 为 1 时 onSuccess，否则 onFaild(code, msg)；都在主线程回调
 */
public abstract class TCallback<T> implements Callback {
    private static final int SUCCESS = 1;
    private static final int ERROR = -1;
    private static final Gson gson = new Gson();
    private final Handler handler;
    private final Class<T> clazz;

    public TCallback(Context context, Class<T> clazz) {
        // The Handler is built on the context's main looper, so every callback runs on the UI
        // thread, whichever thread OkHttp used.
        this.handler = new Handler(context.getMainLooper());
        this.clazz = clazz;
    }

    public abstract void onSuccess(T response, int id);

    public abstract void onFaild(int code, String errorMsg);

    @Override
    public void onFailure(Call call, IOException e) {
        faild(ERROR, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A 404 reply, for example, calls onFaild(404, its reason phrase) without reading the
        // body.
        if (!response.isSuccessful()) {
            faild(response.code(), response.message());
            return;
        }
        // Read here, on the OkHttp thread, because a body can be read only once; it is kept for
        // the parse-error message.
        String body = response.body().string();
        try {
            final JsonObject json = gson.fromJson(body, JsonObject.class);
            // A reply without code makes get return null and throws NullPointerException, and a
            // refusal without msg does the same; both land in the catch below.
            final int code = json.get("code").getAsInt();
            if (code != SUCCESS) {
                faild(code, json.get("msg").getAsString());
                return;
            }
            // Anything onSuccess throws happens later on the main thread, outside this try, and is
            // not turned into onFaild.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The id argument is always 0.
                    onSuccess(gson.fromJson(json, clazz), 0);
                }
            });
        } catch (RuntimeException e) {
            faild(ERROR, "数据解析错误：" + body);
        }
    }

    private void faild(final int code, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFaild(code, errorMsg);
            }
        });
    }
}

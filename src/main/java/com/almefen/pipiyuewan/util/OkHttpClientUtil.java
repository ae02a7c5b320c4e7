/*
 * The app's one HTTP client (with RestJWTAuthInterceptor adding the login token). Asynchronous
 * calls parse the reply as a JSON object and hand it, or the IOException, to the callback on the
 * main thread, since callbacks touch views; a null callback is allowed. doPostSync returns the raw
 * Response on the calling thread.
 */
package com.almefen.pipiyuewan.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.remote.ProgressRequestBody;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestRequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpClientUtil {
    /**
     * Built once by init; volatile so the unlocked null check in client() sees the instance that
     * init published.
     */
    private static volatile OkHttpClient client;
    /**
     * Set in the same block as client; enqueue always goes through client() first, so the handler
     * exists before any reply can reach deliver.
     */
    private static Handler mainHandler;

    /**
     * Synchronized and null-checked, so repeated or concurrent calls keep the first client.
     * Timeouts: 15 s to connect, 30 s per read, 60 s per write.
     */
    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new RestJWTAuthInterceptor())
                    .build();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Initialises lazily, so no caller has to call init first.
     */
    private static OkHttpClient client() {
        if (client == null) {
            init();
        }
        return client;
    }

    public static void doGet(String url, RestRequestCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    public static void doPost(String url, RequestBody body, RestRequestCallback callback) {
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /** Blocks until the reply; null when the request failed. headers may be null. */
    public static Response doPostSync(String url, RequestBody body, Map<String, String> headers) {
        // Only an IOException (no connection, timeout) gives null; any reply, an HTTP error status
        // included, is returned, and the caller must close it.
        try {
            return client().newCall(post(url, body, headers)).execute();
        } catch (IOException e) {
            return null;
        }
    }

    public static void doPostWithProgress(String url, RequestBody body, Map<String, String> headers,
                                          RestRequestCallback callback, ProgressRequestBody.Listener listener) {
        // The body is wrapped together with the listener; the reply is otherwise handled exactly
        // as in doPost.
        enqueue(post(url, new ProgressRequestBody(body, listener), headers), callback);
    }

    private static Request post(String url, RequestBody body, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header() replaces a same-named value; the interceptor later replaces
                // Authorization as well whenever a token is stored.
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    private static void enqueue(Request request, final RestRequestCallback callback) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed on every path. An HTTP error status is not a failure by
                // itself: any body that parses to a JSON object reaches onSuccess, while a reply
                // whose parse yields null, such as an empty 500, becomes IOException "empty reply,
                // HTTP 500".
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    JSONObject json = JSON.parseObject(text);
                    if (json == null) {
                        throw new IOException("empty reply, HTTP " + response.code());
                    }
                    deliver(callback, json, null);
                } catch (IOException e) {
                    deliver(callback, null, e);
                } catch (RuntimeException e) {
                    deliver(callback, null, new IOException("unreadable reply, HTTP " + response.code(), e));
                }
            }
        });
    }

    private static void deliver(final RestRequestCallback callback, final JSONObject json, final IOException e) {
        // A null callback drops the outcome; the reply has already been read and closed by then.
        if (callback == null) {
            return;
        }
        // OkHttp runs these callbacks on its own worker threads, so the result is posted to the
        // main looper before it reaches code that touches views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exactly one of e and json is non-null: failures pass a null json, successes a
                // parsed one.
                if (e != null) {
                    callback.onFailure(e);
                } else {
                    callback.onSuccess(json);
                }
            }
        });
    }
}

/*
 * Stand-in for the push agent of the Umeng push SDK (com.umeng.message). The served SDK's
 * classes fail the JVM's bytecode verifier (class files of version 51 without stack map
 * frames), so they can't load under Robolectric, and its push server can't be reached.
 * register gives this install a device token of its own (made once, kept in shared
 * preferences "umeng_push_agent") and tells the callback on the main thread; it fails while
 * UMConfigure.init has had no app key. getRegistrationId answers the token ("" before
 * registering); the tag manager keeps tags on the device. No push message ever arrives.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_agent";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        this.context = context;
        this.tagManager = new TagManager(context, this);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PushAgent(app != null ? app : context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void register(final IUmengRegisterCallback callback) {
        if (!UMConfigure.isInit(context)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure("-1", "UMConfigure.init has had no app key");
                    }
                }
            });
            return;
        }
        String token;
        synchronized (this) {
            token = prefs().getString(KEY_TOKEN, "");
            if (token.isEmpty()) {
                token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
                prefs().edit().putString(KEY_TOKEN, token).apply();
            }
        }
        final String deviceToken = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(deviceToken);
                }
            }
        });
    }

    /** @return this install's device token, "" before register */
    public String getRegistrationId() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Counts an app start for push statistics: only logged here. */
    public void onAppStart() {
        Log.i(TAG, "app start");
    }
}

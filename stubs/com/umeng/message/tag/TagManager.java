/*
 * Stand-in for the tag manager of the Umeng push SDK (com.umeng.message), whose served classes
 * fail the JVM's bytecode verifier and whose server can't be reached. The device's push tags
 * are kept on the device (shared preferences "umeng_push_tags"); getTags and addTags work on
 * them, answering on the main thread, and fail while the device is not registered.
 */
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    public interface TagListCallBack {
        void onMessage(boolean success, List<String> tags);
    }

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    private static final String PREFS = "umeng_push_tags";
    private static final String KEY = "tags";

    private final Context context;
    private final PushAgent agent;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TagManager(Context context, PushAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized List<String> stored() {
        String joined = prefs().getString(KEY, "");
        List<String> tags = new ArrayList<>();
        for (String t : joined.split("\n")) {
            if (!t.isEmpty()) {
                tags.add(t);
            }
        }
        return tags;
    }

    public void getTags(final TagListCallBack callBack) {
        final boolean registered = !agent.getRegistrationId().isEmpty();
        final List<String> tags = registered ? stored() : new ArrayList<String>();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onMessage(registered, tags);
                }
            }
        });
    }

    public void addTags(final TCallBack callBack, String... tags) {
        final ITagManager.Result result;
        final boolean ok;
        if (agent.getRegistrationId().isEmpty()) {
            ok = false;
            result = new ITagManager.Result(ITagManager.Result.STATUS_FAIL, "device not registered");
        } else if (tags == null || tags.length == 0) {
            ok = false;
            result = new ITagManager.Result(ITagManager.Result.STATUS_FAIL, "no tags");
        } else {
            synchronized (this) {
                Set<String> all = new LinkedHashSet<>(stored());
                all.addAll(Arrays.asList(tags));
                prefs().edit().putString(KEY, String.join("\n", all)).apply();
            }
            ok = true;
            result = new ITagManager.Result(ITagManager.Result.STATUS_OK, "");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onMessage(ok, result);
                }
            }
        });
    }
}

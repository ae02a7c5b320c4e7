/*
 * Stand-in for the JavaScript-bridge WebView of com.itheima.view, which no registry serves.
 * A WebView whose page can call the public methods of each object handed to addBridgeInterface:
 * JavaScript calls bridge.call(methodName, argsJson) with the arguments as a JSON array of
 * strings; the method of that name taking a String... (String[]) is run on the main thread with
 * them (the first object that has one). call answers "true" when a method was found, else
 * "false". Answers go back to the page the way the project's methods send them, as
 * loadUrl("javascript:...") calls.
 */
package com.itheima.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    /** Name of the object the page calls: bridge.call(method, argsJson). */
    public static final String JS_NAME = "bridge";

    private final List<Object> interfaces = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean call(String method, String argsJson) {
                return dispatch(method, argsJson);
            }
        }, JS_NAME);
    }

    public void addBridgeInterface(Object target) {
        if (target != null && !interfaces.contains(target)) {
            interfaces.add(target);
        }
    }

    private boolean dispatch(String name, String argsJson) {
        final String[] args;
        try {
            JSONArray array = argsJson == null || argsJson.isEmpty() ? new JSONArray() : new JSONArray(argsJson);
            args = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                args[i] = array.isNull(i) ? null : String.valueOf(array.get(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad arguments for " + name + ": " + argsJson);
            return false;
        }
        for (final Object target : interfaces) {
            final Method method;
            try {
                method = target.getClass().getMethod(name, String[].class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(target, (Object) args);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Log.w(TAG, "bridge call " + method.getName() + " failed", e);
                    }
                }
            });
            return true;
        }
        Log.w(TAG, "no bridge method " + name);
        return false;
    }
}

/*
 * A RestRequestCallback that hands only code-200 replies to succeedProcess and shows a toast for
 * the rest: the server's "desc" for another code, a network notice for a failure.
 */
package com.almefen.pipiyuewan.remote;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public abstract class RestRequestCallbackWrapper implements RestRequestCallback {
    protected final Context mContext;

    public RestRequestCallbackWrapper(Context context) {
        mContext = context;
    }

    public abstract void succeedProcess(JSONObject jsonObject);

    @Override
    public void onFailure(IOException e) {
        Toast.makeText(mContext, "網絡異常，請稍後重試", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.getIntValue("code") == 200) {
            succeedProcess(jsonObject);
        } else if (jsonObject != null) {
            Toast.makeText(mContext, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Serves a web page's bridge calls. data and ui each parse the first string as a JSON request with
 * module, callback and params, and then dispatch on module. Replies go through invokeJavaScript.
 * data reports the platform and, only to a page whose host matches REST_SERVER, the JWT or refresh
 * token. ui shows a two-button dialog or a toast, hides or removes the fragment tagged webTag, or
 * posts a RoomActionEvent on EventBus.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.annotation.SuppressLint
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor
import com.almefen.pipiyuewan.remote.RestService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.event.RoomActionEvent
import com.almefen.pipiyuewan.voiceroom.widget.dialog.DialogLinkManager
import com.almefen.pipiyuewan.voiceroom.widget.dialog.OkCancelDialogListener

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class RoomActJavaSctiptMethods(mContext: FragmentActivity?, private var webView: WebView, webTag: String?) {
    private val TAG = "RoomActJavaSctiptMethods"
    private var mActivity: FragmentActivity? = null
    private var mWebTAG: String? = null
    @SuppressLint("LongLogTag")
    @Throws(JSONException::class)
    fun data(jsons: Array<out String>) {
        // Only the first string is read, and malformed JSON throws JSONException to the caller.
        // optString gives "" for a missing callback, so invokeJavaScript then returns without
        // calling the page.
        val request = JSONObject(jsons[0])
        val module = request.optString("module")
        val callback = request.optString("callback")
        var jsonCallBack: JSONObject
        request.optJSONObject("params")
        // The session tokens go only to a page of the app's own server.
        val isAppPage = Uri.parse(webView.url ?: "").host.equals(Uri.parse(RestService.REST_SERVER).host, true)
        // An unknown module, or a token request from a page on another host, gets no reply at all.
        when (module) {
            "getToken" -> if (isAppPage) {
                jsonCallBack = JSONObject()
                jsonCallBack.put("token", RestJWTAuthInterceptor.JWT)
                invokeJavaScript(callback, jsonCallBack.toString())
            }
            "platform" -> {
                jsonCallBack = JSONObject()
                jsonCallBack.put("platform", "Android")
                invokeJavaScript(callback, jsonCallBack.toString())
            }
            "getRefreshToken" -> if (isAppPage) {
                jsonCallBack = JSONObject()
                jsonCallBack.put("refreshToken", RestJWTAuthInterceptor.REFRESH_TOKEN)
                invokeJavaScript(callback, jsonCallBack.toString())
            }
        }
    }

    @SuppressLint("LongLogTag")
    @Throws(JSONException::class)
    fun ui(jsons: Array<out String>) {
        val request = JSONObject(jsons[0])
        val params = request.optJSONObject("params")
        val module = request.optString("module")
        val callback = request.optString("callback")
        when (module) {
            "messagebox" -> {
                // Both listeners write "selected" into this one object. Cancel replies
                // {"selected":0} and ok replies {"selected":1}, and then the dialog is dismissed.
                val jsonCallBack = JSONObject()
                val title = params.optString("title")
                val msg = params.optString("msg")
                val btnArrays = params.optJSONArray("buttons")
                val dialogManager = DialogLinkManager(mActivity)
                dialogManager.showOkCancelFollowDialog(title, msg, btnArrays?.get(0) as CharSequence?, btnArrays?.get(1) as CharSequence?, false, false, object : OkCancelDialogListener {
                    override fun onCancel() {
                        jsonCallBack.put("selected", 0)
                        invokeJavaScript(callback, jsonCallBack.toString())
                        dialogManager.dismissDialog()
                    }

                    override fun onOk() {
                        jsonCallBack.put("selected", 1)
                        invokeJavaScript(callback, jsonCallBack.toString())
                        dialogManager.dismissDialog()
                    }
                })
            }
            "toast" -> {
                val msg = params.optString("msg")
                // optInt gives 0 when the page sends no duration, and that value is passed on
                // unchanged.
                val duration = params.optInt("duration")
                CommonToast.show(msg, duration)
            }
            "hideWebview" -> {
                ViewUtils.hideComponent(mActivity, mActivity?.supportFragmentManager, mWebTAG)
            }
            "closeWebview" -> ViewUtils.removeComponent(mActivity, mActivity?.supportFragmentManager, mWebTAG)
            "goto" -> {
                val uri = params.optString("uri")
                // No reply is sent here; the callback name rides in the event so that a subscriber
                // can answer later.
                EventBus.getDefault().post(RoomActionEvent(uri, callback))
            }
        }
    }

    /**
     * 传递给h5，app返回的数据
     *
     * @param json
     */
    @SuppressLint("LongLogTag")
    fun invokeJavaScript(callback: String, json: String) {
        // 必须要在主线程中运行
        Log.d(TAG, "回調js方法：" + callback)
        if (TextUtils.isEmpty(callback)) return
        // The JSON text becomes the call's argument unescaped. For example, callback "onToken"
        // with {"platform":"Android"} loads javascript:onToken({"platform":"Android"}). post runs
        // it on the WebView's UI thread.
        webView.post(Runnable { webView.loadUrl("javascript:" + callback + "(" + json + ")") })
    }

    init {
        mActivity = mContext
        mWebTAG = webTag
    }
}

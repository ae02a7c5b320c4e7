/*
 * Base of the screen presenters that load one kind of server data T. Replies come in the errorCode
 * form: errorCode 200 for success, the fields beside it (or under "data"), desc the text to show.
 * requestFromServer fetches a path (relative to RestService.REST_SERVER, query included) and hands
 * the reply, read by the subclass's onParse, to the callback on the main thread; a failed or
 * unreadable reply gives createEmptyData() instead (its errorCode is not 200; a refusal's errorCode
 * and desc are copied in), so a caller always hears back and can stop its spinner. saveCache keeps the reply a T was read from under a key in
 * the app's preferences; requestFromCache reads that reply again through onParse, or gives
 * createEmptyData() when nothing is kept. request sends an action and hands its raw reply to
 * onSuccess, or the failure's text to onFail. Replies that arrive after onDestroy are dropped.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.room.AbsBean
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RestService
import com.almefen.pipiyuewan.util.OkHttpClientUtil

import java.io.IOException

private const val TAG = "BaseRequestPresenter"
private const val CACHE_PREF = "request_cache"

abstract class BaseRequestPresenter<T>(val context: Context) {

    private var destroyed = false

    /** The last reply read and what onParse made of it, so saveCache can keep that reply. */
    private var lastReply: JSONObject? = null
    private var lastParsed: T? = null

    abstract fun onParse(responseBody: JSONObject): T

    abstract fun createEmptyData(): T

    open fun onCreate() {
        destroyed = false
    }

    open fun onDestroy() {
        destroyed = true
    }

    fun requestFromServer(path: String, callback: (T) -> Unit) {
        OkHttpClientUtil.doGet(url(path), object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.w(TAG, "request $path failed", e)
                if (!destroyed) {
                    callback(createEmptyData())
                }
            }

            override fun onSuccess(jsonObject: JSONObject) {
                if (!destroyed) {
                    callback(parse(path, jsonObject))
                }
            }
        })
    }

    fun requestFromCache(key: String, callback: (T) -> Unit) {
        val kept = context.getSharedPreferences(CACHE_PREF, Context.MODE_PRIVATE).getString(key, null)
        val reply = kept?.let { JSON.parseObject(it) }
        callback(if (reply == null) createEmptyData() else parse("cache $key", reply))
    }

    fun saveCache(key: String, data: T) {
        val reply = lastReply
        if (reply == null || lastParsed !== data) {
            Log.w(TAG, "saveCache $key: no reply of this data to keep")
            return
        }
        context.getSharedPreferences(CACHE_PREF, Context.MODE_PRIVATE).edit().putString(key, reply.toJSONString()).apply()
    }

    fun request(path: String, onSuccess: (JSONObject) -> Unit, onFail: (String) -> Unit) {
        val success = onSuccess
        OkHttpClientUtil.doGet(url(path), object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                if (!destroyed) {
                    onFail(e.message ?: e.toString())
                }
            }

            override fun onSuccess(jsonObject: JSONObject) {
                if (!destroyed) {
                    success(jsonObject)
                }
            }
        })
    }

    private fun url(path: String) = RestService.REST_SERVER + path.trimStart('/')

    private fun parse(from: String, reply: JSONObject): T {
        val data = try {
            onParse(reply)
        } catch (e: RuntimeException) {
            Log.w(TAG, "unreadable reply of $from: $reply", e)
            val empty = createEmptyData()
            // A refusal keeps its code and text for the caller to show.
            if (empty is AbsBean && reply.getIntValue("errorCode") != 200) {
                empty.errorCode = reply.getIntValue("errorCode")
                empty.desc = reply.getString("desc")
            }
            return empty
        }
        lastReply = reply
        lastParsed = data
        return data
    }
}

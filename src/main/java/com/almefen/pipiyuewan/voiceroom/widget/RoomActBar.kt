/*
 * Wraps a WebView from layout_act_bar with JavaScript, zoom, wide viewport and DOM and database
 * storage turned on. loadUrl records the page's host, and the WebViewClient then keeps navigation
 * within that host. setJavaSctiptMethods builds a RoomActJavaSctiptMethods for this WebView and
 * registers it with addBridgeInterface. callBackSctiptMethod answers the page through that object,
 * so it does nothing until setJavaSctiptMethods has run.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.itheima.view.BridgeWebView
import com.almefen.pipiyuewan.R

import kotlinx.android.synthetic.main.layout_act_bar.view.*

import org.json.JSONException
import org.json.JSONObject

class RoomActBar : RelativeLayout {
    private var sctiptMethods: RoomActJavaSctiptMethods? = null
    private val TAG = "RoomActBar"
    private var pageHost: String? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_act_bar, this, true)
        initView()


    }


    private fun initView() {
        weView.settings.loadWithOverviewMode = true
        weView.settings.setJavaScriptEnabled(true)
        weView.settings.setSupportZoom(true)
        weView.settings.setBuiltInZoomControls(true)
        weView.settings.setUseWideViewPort(true)
        weView.settings.setLoadWithOverviewMode(true)
        weView.settings.setDomStorageEnabled(true)
        weView.settings.setDatabaseEnabled(true)
        weView.settings.setAppCacheEnabled(true)
        // On SDK 19 and later images load with the page; below that they are held back until
        // onPageFinished turns automatic loading on.
        if (Build.VERSION.SDK_INT >= 19) {
            weView.settings.loadsImagesAutomatically = true
        } else {
            weView.settings.loadsImagesAutomatically = false
        }
        weView?.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, urlNewString: String?): Boolean {
                // Returning true in every case means the WebView never navigates by itself. Only a
                // URL whose host matches pageHost, ignoring case, is loaded again by hand. A link
                // to any other host, or any link before loadUrl has set pageHost, is dropped.
                if (pageHost != null && Uri.parse(urlNewString ?: "").host.equals(pageHost, true)) {
                    view?.loadUrl(urlNewString)
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (!weView.settings.loadsImagesAutomatically) {
                    weView.settings.loadsImagesAutomatically = true
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            }
        })

        weView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        })
    }

    fun setWebViewTransparent() {
        weView.setBackgroundColor(Color.TRANSPARENT)
        weView.background?.alpha = 0
    }


    fun loadUrl(url: String) {
        // The host kept here is the one that later navigations must match.
        pageHost = Uri.parse(url).host
        weView?.loadUrl(url)
    }

    /**
     * The key is spelled "sucess", so the page must read that name. For example,
     * callBackSctiptMethod("cb", true) runs cb({"sucess":true}).
     */
    @Throws(JSONException::class)
    fun callBackSctiptMethod(callback: String, isSucess: Boolean) {
        val jsonCallBack = JSONObject()
        jsonCallBack.put("sucess", isSucess)
        sctiptMethods?.invokeJavaScript(callback, jsonCallBack.toString())
    }

    /**
     * Each call replaces the bridge object that callBackSctiptMethod uses.
     */
    fun setJavaSctiptMethods(context: FragmentActivity?, webTag: String?) {
        sctiptMethods = RoomActJavaSctiptMethods(context, weView, webTag)
        weView?.addBridgeInterface(sctiptMethods)
    }
}

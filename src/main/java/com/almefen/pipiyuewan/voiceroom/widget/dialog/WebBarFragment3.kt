/*
 * Shows a web page in a full-screen, centred dialog and relays charge results from the event bus
 * into that page. The companion show stores the caller's settings in a Bundle that onCreate reads
 * back. onCreateDialog applies the cancel rule and fills the screen. onViewCreated wires
 * RoomActBar's script methods, loads the url and installs a back-key filter for non-cancelable
 * dialogs. EventBus registration is made once in onCreate and removed in onDestroyView, and
 * single-instance dialogs skip the base dismissal handling.
 */
package com.almefen.pipiyuewan.voiceroom.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.event.VoiceRoomChargeEvent
import com.almefen.pipiyuewan.voiceroom.widget.RoomActBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class WebBarFragment3 : DialogFragment() {

    /**
     * Read from the arguments, but the window is laid out as MATCH_PARENT in both directions
     * whatever these hold.
     */
    private var height = ""
    private var width = ""

    private var url: String? = null

    /**
     * Only "1" enables cancelling by back press or outside touch. That same value also switches
     * off the back-key filter installed in onViewCreated.
     */
    private var cancleable = ""
    private var webTag = ""
    /**
     * When true, onDismiss does not call DialogFragment's dismissal handling, so the fragment
     * stays in its FragmentManager after the dialog closes.
     */
    private var isSingle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置弹窗无标题样式
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
        height = arguments?.getString("height") ?: ""
        width = arguments?.getString("width") ?: ""
        url = arguments?.getString("url")
        cancleable = arguments?.getString("cancleable") ?: ""
        webTag = arguments?.getString("Tag") ?: ""
        isSingle = arguments?.getBoolean("isSingle") ?: false
        EventBus.getDefault().register(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(cancleable == "1")
        dialog.setCanceledOnTouchOutside(cancleable == "1")

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Both dimensions fill the parent, unlike the percentage or dp height used by
        // WebBarFragment2.
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.setGravity(Gravity.CENTER)
        return dialog

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.webactbar_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Script methods are attached before the url loads, so they are ready when the page
        // starts.
        this.view!!.findViewById<RoomActBar>(R.id.room_act_bar).setJavaSctiptMethods(activity, webTag)
        //展示
        if (url != null) {
            this.view!!.findViewById<RoomActBar>(R.id.room_act_bar).loadUrl(url!!)
        }
        val toolbar = this.view!!.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener { view -> }
        }

        // For a non-cancelable dialog, the BACK key's ACTION_UP event is consumed by returning
        // true. The BACK key's ACTION_DOWN event and every other key fall through with false to
        // the dialog's default handling.
        this.dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (cancleable != "1") {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event != null && event.action == KeyEvent.ACTION_UP) {
                        return@OnKeyListener true
                    }
                }
            }

            false
        })
    }


    /**
     * hide keeps the window and its page alive, so show redisplays the same content without
     * reloading.
     */
    fun isShowWebView(isShow: Boolean) {
        if (isShow) {
            dialog!!.show()
        } else {
            dialog!!.hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Skipping super.onDismiss keeps single-instance dialogs from being removed by DialogFragment
     * when they close.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (isSingle) {
            //单例弹窗不走父类的关闭流程
        } else {
            super.onDismiss(dialog)
        }

    }


    /**
     * Delivered on the main thread because it reads the view; it passes the callback name and
     * success flag to the bar's callBackSctiptMethod.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onRoomChargeEvent(event: VoiceRoomChargeEvent) {
        val isSucess: Boolean = event.isSucess
        val callBack: String = event.callBack
        Log.d(TAG, "onRoomChargeEvent isSucess: $isSucess callBack: $callBack")
        val roomActBar = view!!.findViewById<RoomActBar>(R.id.room_act_bar)
        roomActBar?.callBackSctiptMethod(callBack, isSucess)
    }

    companion object {
        const val TAG = "WebBarFragment3"
        @JvmStatic
        fun show(
            activity: Activity,
            fragmentManager: FragmentManager,
            url: String,
            width: String?,
            height: String?,
            cancleable: String?,
            webTag: String?,
            isSingle: Boolean
        ) {
            // Parameter order here is url, width, height, while WebBarFragment2.show takes width,
            // height, url. All three are strings, so swapping them still compiles.
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("width", width)
            bundle.putString("height", height)
            bundle.putString("cancleable", cancleable)
            bundle.putString("Tag", webTag)
            bundle.putBoolean("isSingle", isSingle)
            ViewUtils.showPopupComponent(
                activity,
                fragmentManager, bundle,
                WebBarFragment3::class.java, webTag
            )

        }
    }
}

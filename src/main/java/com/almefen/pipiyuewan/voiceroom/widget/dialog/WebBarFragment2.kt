/*
 * Shows a web page inside a bottom-anchored dialog and relays charge results from the event bus
 * into that page. The companion show packs the caller's settings into a Bundle, and onCreate reads
 * them back by the same keys. onCreateDialog then sets the cancel rule and sizes the window from a
 * dp value or a screen percentage. onViewCreated wires RoomActBar's script methods before loading
 * the url. Back presses step back through web history before dismissing, and isShowWebView toggles
 * visibility without tearing the dialog down.
 */
package com.almefen.pipiyuewan.voiceroom.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.itheima.view.BridgeWebView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.event.VoiceRoomChargeEvent
import com.almefen.pipiyuewan.voiceroom.widget.RoomActBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class WebBarFragment2 : DialogFragment() {

    /**
     * Raw height argument, either a percentage such as "60%" or a plain dp number; an empty value
     * keeps the 190dp default set in onCreateDialog.
     */
    private var height: String = ""
    private var width: String = ""

    private var url: String? = null

    /**
     * Only the exact string "1" lets back press or an outside touch cancel the dialog; null, empty
     * or any other value keeps it open.
     */
    private var cancleable: String = ""
    /**
     * Used as the fragment tag in showPopupComponent and also handed to
     * RoomActBar.setJavaSctiptMethods.
     */
    private var webTag: String = ""
    /**
     * When true, onDismiss skips DialogFragment's own dismissal handling.
     */
    private var isSingle: Boolean = false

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
        // Registered here and again in onViewCreated when the view is recreated, and unregistered
        // in onDestroyView, so charge events reach only fragments that still have a view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(cancleable == "1")
        dialog.setCanceledOnTouchOutside(cancleable == "1")
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Fallback height, used when the argument is empty or cannot be parsed.
        var dialogHeight: Int = PixelUtil.dp2Px(activity, 190f)
        try {
            //比例尺寸
            if (height.isNotEmpty()) {
                // Example: "60%" splits to "60", so on a 2000px-tall screen the height is 60 /
                // 100f * 2000 = 1200px; "300" is instead treated as 300dp and converted to pixels.
                if (height.indexOf("%") >= 0) {
                    dialogHeight = (height.split("%")[0].toInt() / 100f * ResolutionUtils.getScreenHeight(context)).toInt()
                } else {
                    dialogHeight = PixelUtil.dp2Px(activity, (height).toFloat())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Full screen width at the computed height, pinned to the bottom by the gravity set next.
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            dialogHeight
        )
        dialog.window!!.setGravity(Gravity.BOTTOM)

        return dialog

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.webactbar_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The script methods are set on the bar before loadUrl, so they are in place when the page
        // starts loading.
        this.view!!.findViewById<RoomActBar>(R.id.room_act_bar).setJavaSctiptMethods(activity, webTag)
        //展示
        if (url != null) {
            this.view!!.findViewById<RoomActBar>(R.id.room_act_bar).loadUrl(url!!)
        }
    }

    /**
     * Returns true when the web view could step back in its history; otherwise it dismisses the
     * dialog and returns false.
     */
    fun onBackPressed(): Boolean {
        if (view!!.findViewById<RoomActBar>(R.id.room_act_bar).findViewById<BridgeWebView>(R.id.weView).canGoBack()) {
            view!!.findViewById<RoomActBar>(R.id.room_act_bar).findViewById<BridgeWebView>(R.id.weView).goBack()
            return true
        }
        dismiss()
        return false
    }

    /**
     * hide keeps the dialog window and its loaded page, so a later show brings the same page back
     * without reloading it.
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
     * DialogFragment.onDismiss normally removes the fragment once its dialog closes;
     * single-instance dialogs bypass that and leave the fragment where it is.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (isSingle) {
            //单例弹窗不走父类的关闭流程
        } else {
            super.onDismiss(dialog)
        }

    }


    /**
     * Runs on the main thread because it touches views. It forwards the event's callback name and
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
        const val TAG = "WebBarFragment2"
        @JvmStatic
        fun show(
            activity: Activity,
            fragmentManager: FragmentManager,
            width: String?,
            height: String?,
            url: String,
            cancleable: String?, webTag: String?,
            isSingle: Boolean
        ) {
            // These keys must match the ones read in onCreate, including the capitalised "Tag".
            val bundle = Bundle()
            bundle.putString("width", width)
            bundle.putString("height", height)
            bundle.putString("url", url)
            bundle.putString("cancleable", cancleable)
            bundle.putString("Tag", webTag)
            bundle.putBoolean("isSingle", isSingle)
            ViewUtils.showPopupComponent(
                activity,
                fragmentManager, bundle,
                WebBarFragment2::class.java, webTag
            )

        }
    }
}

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
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.event.VoiceRoomChargeEvent
import com.almefen.pipiyuewan.voiceroom.widget.RoomActBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

class WebBarFragment1 : DialogFragment() {
    private var height: String = ""
    private var width: String = ""
    private var x: String = ""
    private var y: String = ""
    private var cancleable: String = ""
    private var layout: String = ""
    private var url: String = ""
    private var webTag: String = ""
    private var isSingle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置Fragment样式
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
        // 获取传递参数
        height = arguments?.getString("height") ?: ""
        width = arguments?.getString("width") ?: ""
        url = arguments?.getString("url") ?: ""
        x = arguments?.getString("x") ?: ""
        y = arguments?.getString("y") ?: ""
        cancleable = arguments?.getString("cancleable") ?: ""
        layout = arguments?.getString("layout") ?: ""
        webTag = arguments?.getString("Tag") ?: ""
        isSingle = arguments?.getBoolean("isSingle") ?: false
        // The registration made here, or again in onViewCreated when the view is recreated, is
        // removed in onDestroyView. Both need to stay paired, or a second register of the same
        // instance makes EventBus throw.
        EventBus.getDefault().register(this)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        //cancleable 为 "1" 时才允许返回键和点击空白处关闭该弹窗
        dialog.setCancelable(cancleable == "1")
        dialog.setCanceledOnTouchOutside(cancleable == "1")
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 设置背景透明
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 计算窗口的高和宽，支持百分比或 dp 值
        var hh = -1
        var ww = -1
        // A parse failure other than in the height jumps to the catch block. Values computed
        // before it are kept, and later ones keep their defaults.
        try {
            if (height.length > 0) {
                // A percentage is taken from the text before "%". For example, "50%" on a 1920 px
                // screen gives 960. A height that cannot be read leaves hh at -1.
                hh = try {
                    if (height.contains("%")) {
                        (ResolutionUtils.getScreenHeight(context) * (height.split("%").toTypedArray()[0].toFloat() / 100.0f)).toInt()
                    } else {
                        PixelUtil.dp2Px(activity, height.toFloat())
                    }
                } catch (e: NumberFormatException) {
                    -1
                }
            }
            if (width.length > 0) {
                ww = if (width.contains("%")) {
                    (ResolutionUtils.getScreenWidth(context) * (width.split("%").toTypedArray()[0].toFloat() / 100.0f)).toInt()
                } else {
                    PixelUtil.dp2Px(getActivity(), width.toFloat())
                }
            }
            Log.d(
                TAG,
                "height: $height  width: $width  hh: $hh  ww: $ww  x: $x y: $y layout: $layout"
            )
            if (x.length > 0) {
                dialog.window?.attributes?.x = PixelUtil.dp2Px(getActivity(), x.toFloat())

            }
            if (y.length > 0) {
                dialog.window?.attributes?.y = PixelUtil.dp2Px(getActivity(), y.toFloat())
            }
            if (layout.length > 0) {
                // The layout has the form "horizontal$$vertical". With no second part,
                // chainLayouts[1] throws and the gravity stays unset.
                if (layout.contains("\$\$")) {
                    //horizontal=left,right,center   vertical=top,bottom,vertical_center,center
                    val chainLayouts: Array<String> = layout.split("\$\$").toTypedArray()
                    val horizontal = chainLayouts[0]
                    val vertical = chainLayouts[1]
                    if ("center" == horizontal && "center" == vertical) {//如果两个都为center 则居中显示
                        dialog.window?.setGravity(Gravity.CENTER)
                    }
                    // The gravity from this line replaces the one from the line above. With
                    // "center$$center" it is CENTER_HORIZONTAL or CENTER, which still centres the
                    // dialog.
                    if (horizontal.length > 0 && vertical.length > 0) {
                        dialog.window?.setGravity(generateGravity(horizontal) or generateGravity(vertical))
                    }
                } else {
                    dialog.window?.setGravity(generateGravity(layout)) //否则按设置的布局方式 单独显示布局

                }
            } else {
                dialog.window?.setGravity(Gravity.CENTER)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 第一个参数传入的是宽度值，第二个是高度值
        dialog.window?.setLayout(ww, hh)
        return dialog
    }

    /**
     * Unknown words map to CENTER. Note that "center" means horizontal centring only.
     */
    fun generateGravity(gravity: String): Int {
        return when (gravity) {
            "left" -> Gravity.LEFT
            "right" -> Gravity.RIGHT
            "top" -> Gravity.TOP
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_HORIZONTAL //相对水平居中
            "vertical_center" -> Gravity.CENTER_VERTICAL //相对垂直居中
            else -> Gravity.CENTER
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.webactbar_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        view.findViewById<RoomActBar>(R.id.room_act_bar).setWebViewTransparent()
        view.findViewById<RoomActBar>(R.id.room_act_bar).setJavaSctiptMethods(activity, webTag)
        if (url != null) {
            val bar: RoomActBar = view.findViewById(R.id.room_act_bar)
            bar.loadUrl(url!!)
        }
        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar?
        if (toolbar != null) toolbar.setNavigationOnClickListener(View.OnClickListener {
        })
        // 不可取消时拦截返回键抬起事件
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning true consumes only the back key's ACTION_UP. The dialog never sees the
                // key release, so it stays open unless cancleable is "1".
                return cancleable != "1" && keyCode == KeyEvent.KEYCODE_BACK && event != null &&
                        event.action == KeyEvent.ACTION_UP
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This toggles visibility without dismissing, so the web content and its state stay alive.
     */
    fun isShowWebView(isShow: Boolean) {
        if (isShow) {
            dialog!!.show()
        } else {
            dialog!!.hide()
        }

    }

    /**
     * When isSingle is set, the superclass dismiss handling is skipped, so the fragment is not
     * removed on dismiss.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (!isSingle) {
            super.onDismiss(dialog)
        }
    }

    companion object {
        const val TAG = "WebBarFragment1"

        @JvmStatic
        fun show(
            activity: Activity, fragmentManager: FragmentManager, url: String?, width: String?, height: String?, x: String?, y: String?, layout: String?,
            cancleable: String?, webTag: String?, isSingle: Boolean
        ) {
            // The argument keys must match the ones read in onCreate.
            val args = Bundle()
            args.putString("url", url)
            args.putString("width", width)
            args.putString("height", height)
            args.putString("cancleable", cancleable)
            args.putString("x", x)
            args.putString("y", y)
            args.putString("layout", layout)
            args.putString("Tag", webTag)
            args.putBoolean("isSingle", isSingle)
            // webTag is also passed on as the fragment tag.
            ViewUtils.showPopupComponent(
                activity,
                fragmentManager,
                args,
                WebBarFragment1::class.java,
                webTag
            )
        }
    }

    /**
     * 房间充值菜单事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onRoomChargeEvent(event: VoiceRoomChargeEvent) {
        val isSucess = event.isSucess
        val callBack = event.callBack
        Log.d(TAG, "onRoomChargeEvent isSucess: $isSucess callBack: $callBack")
        // Events arrive on the main thread. view!! throws if an event arrives while no view
        // exists.
        val bar: RoomActBar? = view!!.findViewById(R.id.room_act_bar)
        if (bar != null) {
            bar.callBackSctiptMethod(callBack, isSucess)
        }
    }

}

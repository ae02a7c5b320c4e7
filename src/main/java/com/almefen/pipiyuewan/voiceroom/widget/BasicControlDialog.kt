/*
 * Provides the shared bottom-anchored menu that the voice-room dialogs extend. onCreate sets the
 * style and reads the uid, and onCreateDialog shapes the window. onViewCreated stores the inflated
 * LinearLayout and only then calls the subclass's initFuncItem, so addFuncItem always has a parent
 * to append to.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.ResolutionUtils

abstract class BasicControlDialog : DialogFragment() {

    companion object {
        const val TAG = "BasicControlDialog"
        const val UID_KEY = "BasicControlDialog"
    }


    /**
     * Assigned in onViewCreated; rows are appended in call order, top to bottom.
     */
    protected var mRootView: LinearLayout? = null
    protected var mUid: Long = 0


    /**
     * 添加控制功能
     */
    abstract fun initFuncItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateDialog.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // This is 0 when there are no arguments or the key is missing, as with the empty Bundle
        // the show helpers pass.
        mUid = arguments?.getLong(UID_KEY, 0) ?: 0
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(true)
            this@BasicControlDialog.setCancelable(true)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setDimAmount(0.6f)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setWindowAnimations(R.style.DialogAnimation)
            window?.setBackgroundDrawableResource(R.color.transparent)
            window?.setGravity(Gravity.BOTTOM)
            // Full screen width and wrapped height, together with bottom gravity, make the menu
            // span the bottom edge.
            window?.setLayout(
                ResolutionUtils.getScreenWidth(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_control_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast throws unless the layout's root is a LinearLayout.
        mRootView = view as LinearLayout

        initFuncItem()
    }


    /**
     * The row is inflated against mRootView for its layout params but not attached, then added
     * explicitly and returned. textColor goes to Color.parseColor, which throws on a string it
     * cannot parse.
     */
    fun addFuncItem(content: String, textColor: String, onClickListener: View.OnClickListener?): View {
        return LayoutInflater.from(mRootView?.context)
            .inflate(R.layout.item_basic_control, mRootView, false).apply {
                findViewById<TextView>(R.id.tv_basic_control_button).apply {
                    text = content
                    setTextColor(Color.parseColor(textColor))
                }
                setOnClickListener(onClickListener)
            }.also {
                mRootView?.addView(it)
            }
    }
}

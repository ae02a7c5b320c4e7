/*
 * Shows the youth-mode screen. It reads a boolean extra named "isYoungMode" from the launching
 * intent and uses it to fill the title bar, the tips and the toggle button. onCreate must store
 * the flag before initView runs, because initView passes it to showYoungModeView, which picks one
 * of two view sets. The toggle starts the password screen through ActivityUtil in SET or CANCEL
 * mode. An OpenYoungerModelEvent delivered on the main thread closes the screen.
 */
package com.almefen.pipiyuewan.fragment.young

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.fragment.young.event.OpenYoungerModelEvent
import com.almefen.pipiyuewan.util.ActivityUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.YoungTipsConfig

/**
 * 青少年模式弹窗
 */
class YoungModePopActivity: UmengBaseActivity() {
    /**
     * Set from the intent extra and read by initView to choose which view set to show; false when
     * the extra is absent.
     */
    private var isYoungMode = false
    private var toolbar: Toolbar? = null
    private var mModeIconIv: ImageView? = null
    private var mModeTipsTv: TextView? = null
    private var mPwdTipsTv: TextView? = null
    private var mModifyPwdTv: TextView? = null
    private var mToggleYoungModeTv: TextView? = null
    private var mModeContentsTv: TextView? = null

    companion object{
        /**
         * Log tag used by showYoungModeView.
         */
        const val TAG = "YoungModePopAction"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_young_mode)
        // Must run before initView, since initView reads isYoungMode to pick the layout state.
        handleIntent(intent)
        initView();
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // getBooleanExtra falls back to false when the extra is missing, so a launch without it is
        // treated as mode off.
        isYoungMode = intent?.getBooleanExtra("isYoungMode", false)!!
    }

    private fun initView(){
        val actionBar = findViewById<ActionBar>(R.id.action_bar)
        actionBar.hideRightNav()
        actionBar.setPressBackListener { finish() }
        actionBar.updateTitle(getString(R.string.str_young_mode))

        mModeIconIv = findViewById(R.id.iv_young_mode_icon)
        mModeTipsTv = findViewById(R.id.tv_young_mode_tips)
        mPwdTipsTv = findViewById(R.id.tv_young_setting_pwd_tips)
        mModeContentsTv = findViewById(R.id.tv_young_mode_detail)
        mModifyPwdTv = findViewById(R.id.tv_modify_pwd)
        mToggleYoungModeTv = findViewById(R.id.tv_toggle_young_mode)

        // The detail text comes from YoungTipsConfig and is the same in both states.
        mModeContentsTv?.text = YoungTipsConfig.getYongModeContents()
        // 修改密码点击暂不处理
        mModifyPwdTv?.setOnClickListener {
        }

        showYoungModeView(isYoungMode)

    }

    /**
     * 展示青少年模式view
     */
    private fun showYoungModeView(isYoungMode: Boolean){
        Log.i(TAG, "showYoungModeView isYoungMode:"+isYoungMode)
        // true leads to a toggle that starts the password screen in SET mode; false leads to
        // CANCEL mode.
        if(isYoungMode){
            showYoungModeOpenView()
        }else{
            showYoungModeCloseView()
        }
    }

    /**
     * 开始青少年模式展示
     */
    private fun showYoungModeOpenView(){
        mModeIconIv?.setImageResource(R.drawable.icon_young_mode_close)
        mModeTipsTv?.text = getString(R.string.young_mode_tip_close)
        // In this state the password tip is shown and the modify-password link is hidden.
        mPwdTipsTv?.visibility = View.VISIBLE
        mModifyPwdTv?.visibility = View.GONE
        mToggleYoungModeTv?.text = this.getString(R.string.open_young_mode)
        mToggleYoungModeTv?.setOnClickListener {
            // YoungPwdMode.SET tells the password screen which flow to run.
            ActivityUtil.gotoYMPwdProcessActivity(this@YoungModePopActivity, YoungPwdMode.SET, null)
        }
    }

    /**
     * 关闭青少年模式展示
     */
    private fun showYoungModeCloseView(){
        mModeIconIv?.setImageResource(R.drawable.icon_young_mode_open)
        mModeTipsTv?.text = getString(R.string.young_mode_tip_open)
        mPwdTipsTv?.visibility = View.GONE
        mToggleYoungModeTv?.text = this.getString(R.string.close_young_mode)
        // CANCEL is passed here. setOnClickListener replaces any listener set earlier on the same
        // view.
        mToggleYoungModeTv?.setOnClickListener {
            ActivityUtil.gotoYMPwdProcessActivity(this@YoungModePopActivity, YoungPwdMode.CANCEL, null)
        }
    }

    /**
     * Delivered on the main thread whatever thread posts the event, so finish() always runs on the
     * UI thread. The event's success field is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenYoungerModelEvent(event: OpenYoungerModelEvent){
        finish()
    }
}

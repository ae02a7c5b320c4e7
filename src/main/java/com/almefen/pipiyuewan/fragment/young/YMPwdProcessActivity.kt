/*
 * Collects a young-mode password twice through SeparatedEditText and, once both entries match,
 * acts on the mode passed in the intent. SET opens young mode, RESET resets the password using the
 * SMS code, and CANCEL closes young mode. The first completed entry is stored and the field is
 * cleared for confirmation, while a mismatch wipes both entries and starts over. In SET and RESET
 * the screen finishes right away, whereas CANCEL waits for OpenYoungerModelEvent to finish on
 * success or restart entry on failure.
 */
package com.almefen.pipiyuewan.fragment.young

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.app.AppExecutors
import com.almefen.pipiyuewan.core.room.YoungModeCore
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.fragment.young.event.OpenYoungerModelEvent
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.widgt.SeparatedEditText
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YMPwdProcessActivity : UmengBaseActivity() {
    private val TAG = "YMPwdProcessActivity"
    private var mFirstPwd: String? = null
    private var mSecondPwd: String? = null

    private var mPwdEt: SeparatedEditText? = null
    private var mForgetPwdTv: TextView? = null

    /**
     * The default SET is replaced in handleIntent from the "pwdMode" extra before initView runs.
     */
    private var pwdMode = YoungPwdMode.SET
    /**
     * The SMS code from the "code" extra, used only by resetPwd.
     */
    private var mCode: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_young_mode_pwd)
        handleIntent(intent)
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent :Intent?){
        pwdMode = intent?.getSerializableExtra("pwdMode") as (YoungPwdMode)
        mCode = intent?.getStringExtra("code")
    }

    private fun initView() {
        mPwdEt = findViewById(R.id.et_pwd)
        mForgetPwdTv = findViewById(R.id.tv_modify_pwd)
        val actionBar = findViewById<ActionBar>(R.id.title_bar)
        actionBar.hideRightNav()
        actionBar.setPressBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val title = getString(R.string.str_young_mode)
        actionBar.updateTitle(title)
        mPwdEt?.setTextChangedListener(pwdInputListener)
        mForgetPwdTv?.setOnClickListener(clickForgetPwdListener)

        // The forget-password link is hidden in RESET mode, since that mode is reached from the
        // recovery screen.
        if (pwdMode == YoungPwdMode.RESET){
            mForgetPwdTv?.setVisibility(View.GONE)
        }
    }

    private fun clearText() {
        // Clearing is posted with a 100 ms delay rather than run directly inside the completion
        // callback.
        AppExecutors.getDefault().mainThreadIO()
            .executeDelay(object : Runnable {
                override fun run() {
                    mPwdEt?.clearText()
                }
            }, 100)

    }

    private val pwdInputListener = object : SeparatedEditText.TextChangedListener{
        override fun textCompleted(completedText: CharSequence?) {
            // A null or empty first entry means this completion is the first of two. An empty
            // string counts as unset, which is how the mismatch and failure resets restart the
            // cycle.
            if (mFirstPwd.isNullOrEmpty()) {
                mFirstPwd = completedText.toString()
                CommonToast.show("请再次输入密码！")
                clearText()
                return
            }

            // The second completion fills mSecondPwd, and the comparison below decides what
            // happens next.
            if (mSecondPwd.isNullOrEmpty()) {
                mSecondPwd = completedText.toString()
            }

            // Example: entering 1234 and then 1243 takes the else branch, which resets both
            // entries to "", shows the toast and clears the field, so the next completion counts
            // as a fresh first entry.
            if (mFirstPwd == mSecondPwd) {
                when (pwdMode) {
                    YoungPwdMode.SET -> {
                        openYoungModel()
                        finish()
                    }
                    YoungPwdMode.RESET -> {
                        resetPwd()
                        finish()
                    }
                    // No finish here; the result arrives through onOpenYoungerModelEvent.
                    YoungPwdMode.CANCEL -> {
                        closeYoungerModel()
                    }
                    else -> {

                    }
                }
            } else {
                mFirstPwd = ""
                mSecondPwd = ""
                CommonToast.show("二次输入密码不正确")
                clearText()
            }
        }

        override fun textChanged(changeText: CharSequence?) {
            Log.i(TAG, "Input $changeText")
        }

    }

    private val clickForgetPwdListener = object : View.OnClickListener{
        override fun onClick(p0: View?) {
            ActivityUtil.gotoYMPwdFindActivity(this@YMPwdProcessActivity)
        }
    }

    private fun openYoungModel(){
        // mSecondPwd is non-empty here because these helpers are reached only from the matching
        // branch, after it was filled.
        YoungModeCore.openYoungerModel(mSecondPwd!!)
    }

    private fun resetPwd(){
        YoungModeCore.resetPwd(mSecondPwd!!,mCode)
    }


    private fun closeYoungerModel(){
        YoungModeCore.closeYoungerModel(mSecondPwd!!)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so finish and clearText run there. On
     * failure both entries are reset, so the user must type the password twice again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenYoungerModelEvent(event: OpenYoungerModelEvent) {
        if (event.success) {
            finish()
        } else {
            mFirstPwd = ""
            mSecondPwd = ""
            clearText()
        }
    }
}

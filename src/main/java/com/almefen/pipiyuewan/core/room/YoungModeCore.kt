/*
 * Enforces a teen-mode viewing limit on the client. It queries the server for the mode's state,
 * runs two RxJava interval timers, and shows blocking password dialogs when the daily allowance
 * runs out or a banned period applies. queryYoungModelStatus is the hub: it stores the allowed and
 * banned times in this object's fields, then either shows a dialog or starts startCountDown for
 * the remaining allowance and reportCountDown for periodic usage reports. Every password is sent
 * to RoomService as an MD5 hex string, and results are broadcast over EventBus. Only one dialog is
 * held at a time in dialogLinkManager, and clear() stops both timers.
 */
package com.almefen.pipiyuewan.core.room

import android.annotation.SuppressLint
import android.app.Dialog
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.apache.DigestUtils
import com.almefen.pipiyuewan.app.VactorApplication
import com.almefen.pipiyuewan.fragment.young.event.OpenYoungerModelEvent
import com.almefen.pipiyuewan.fragment.young.event.ShowCloseYoungModelEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonPref
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.TimeUtils
import com.almefen.pipiyuewan.voiceroom.widget.dialog.DialogLinkManager
import com.almefen.pipiyuewan.widgt.SeparatedEditText
import com.yy.mobile.plugin.homepage.ui.utils.dialog.OkDialogListener
import com.garvato.core.young.YoungHomeDialog
import com.garvato.core.young.YoungLimitPwdDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess
import org.greenrobot.eventbus.EventBus
import unnamed.YoungTipsConfig

object YoungModeCore {

    private val TAG = "YoungModeCore"

    /**
     * Subscription of the usage-report timer started by reportCountDown; disposed by
     * cancelReportCountDown, clear and each restart.
     */
    private var reportDisposable: Disposable? = null
    /**
     * Elapsed milliseconds of the current report timer, updated every tick; this is the value sent
     * by reportYoungModelUseTime.
     */
    private var countDownTime: Long = 0 //已上报时间
    /**
     * Report period; with one tick per second, a report fires at tick 180 (180 * 1000 = 180000).
     */
    private var reqportMillSec = 180000L // 已上报时间毫秒数(默认3分钟)
    /**
     * Remaining allowance from the last status query; zero or less makes queryYoungModelStatus
     * show the time-limit dialog instead of starting timers.
     */
    private var canViewMillSec: Long = 0 //可观看时间毫秒数
    /**
     * Only read by isNightLimit, together with etime.
     */
    private var stime: Long = 0//禁止观看开始时间毫秒数
    /**
     * Besides isNightLimit, this value is passed to startCountDown as the countdown length in
     * milliseconds while a ban applies.
     */
    private var etime: Long = 0 //禁止观看结束时间毫秒数
    /**
     * Subscription of the allowance or ban countdown started by startCountDown.
     */
    private var disposable: Disposable? = null
    /**
     * True while a usage report is in flight, so further reportYoungModelUseTime calls are
     * dropped; reset on success, on failure, and in clear when a report timer exists.
     */
    private val isCountDownTime = AtomicBoolean(false)

    /**
     * Holds the dialog currently shown by this object; every show path dismisses the previous one
     * first so dialogs never stack.
     */
    private var dialogLinkManager: DialogLinkManager? = null

    /**
     * Set from server results by query, open and close; both timers check it when they finish and
     * do nothing if it is false.
     */
    var isYoungerModel: Boolean = false
        private set

    /**
     * 可观看时间用完弹窗，输入密码
     */
    fun showTimeLimitDialog() {
        Log.i(TAG, "showTimeLimitDialog")
        val topActivity = VactorApplication.getInstance().topActivity
        // The dialog gets three callbacks: the forgot-password link, OK which closes the app, and
        // a handler run once the password has been fully typed.
        val dialog = YoungLimitPwdDialog(
            YoungTipsConfig.timeOutTips, "关闭应用", "忘记密码？", View.OnClickListener {
                ActivityUtil.gotoYMPwdFindActivity(
                    topActivity
                )
            }, object : OkDialogListener {
                override fun onOk() {
                    // All activities are finished before the process exits with status 0.
                    VactorApplication.getInstance().finishAllActivity()
                    System.exit(0) //正常退出App
                }

            }, object : YoungLimitPwdDialog.TextCompletedListener {
                @SuppressLint("CheckResult")
                override fun textCompleted(text: String, dialog: Dialog, editText: SeparatedEditText) {
                    // The typed password is hashed to an MD5 hex string and sent to clearViewTime.
                    val pwd = DigestUtils.md5Hex(text.toByteArray())
                    RoomService.clearViewTime(object : RestRequestCallback {
                        override fun onSuccess(responseBody: JSONObject?) {
                            Log.d(TAG, "showTimeLimitDialog clearViewTime onSuccess=" + responseBody?.toJSONString())
                            val code = responseBody?.getIntValue("code")
                            val msg = responseBody?.getString("desc")
                            // A missing body or any code other than 200 keeps the dialog open; the
                            // server's desc is shown, and the input cleared, only when desc is
                            // non-empty.
                            if (code == null || code != 200) {
                                if (!msg.isNullOrEmpty()){
                                    CommonToast.show(msg)
                                    editText.clearText()
                                }
                            } else {
                                // After a successful unlock, the status is queried again so that
                                // the new allowance restarts the timers.
                                dialogLinkManager?.dismissDialog()
                                //重新刷新可观看时间
                                queryYoungModelStatus()
                            }
                        }

                        override fun onFailure(e: IOException?) {
                            Log.e(TAG, "showTimeLimitDialog clearViewTime onFailure", e)
                        }

                    }, pwd)
                }
            })

        //清理互斥弹窗
        dialogLinkManager?.dismissDialog()
        dialogLinkManager = DialogLinkManager(VactorApplication.getInstance().topActivity)
        dialogLinkManager?.showDialog(dialog)
        // Stops the usage-report timer so no report is sent while this dialog blocks the app.
        cancelReportCountDown()
    }

    /**
     * 禁止观看时弹窗，输入密码
     */
    fun showNightLimitDialog() {
        val topActivity = VactorApplication.getInstance().topActivity
        // Same flow as showTimeLimitDialog, but with the ban text.
        val dialog = YoungLimitPwdDialog(
            YoungTipsConfig.banTips, "关闭应用", "忘记密码？", View.OnClickListener {
                ActivityUtil.gotoYMPwdFindActivity(
                    topActivity
                )
            }, object : OkDialogListener {
                override fun onOk() {
                    VactorApplication.getInstance().finishAllActivity()
                    exitProcess(0) //正常退出App
                }

            }, object : YoungLimitPwdDialog.TextCompletedListener {
                @SuppressLint("CheckResult")
                override fun textCompleted(text: String, dialog: Dialog, editText: SeparatedEditText) {
                    val pwd = DigestUtils.md5Hex(text.toByteArray())
                    RoomService.clearViewTime(object : RestRequestCallback {
                        override fun onSuccess(responseBody: JSONObject?) {
                            Log.d(TAG, "showNightLimitDialog clearViewTime onSuccess=" + responseBody?.toJSONString())
                            val code = responseBody?.getIntValue("code")
                            val msg = responseBody?.getString("desc")
                            if (code == null || code != 200) {
                                if (!msg.isNullOrEmpty()) {
                                    CommonToast.show(msg)
                                    editText.clearText()
                                }
                            } else {
                                // Unlike the time-limit dialog, a successful unlock here only
                                // dismisses the dialog and does not query the status again.
                                dialogLinkManager?.dismissDialog()
                            }
                        }

                        override fun onFailure(e: IOException?) {
                            Log.e(TAG, "showNightLimitDialog clearViewTime onFailure", e)
                        }

                    }, pwd)
                }
            })

        //清理互斥弹窗
        dialogLinkManager?.dismissDialog()
        dialogLinkManager = DialogLinkManager(VactorApplication.getInstance().topActivity)
        dialogLinkManager?.showDialog(dialog)
    }

    /**
     * 查询青少年模式
     */
    fun queryYoungModelStatus() {
        RoomService.queryYoungModelStatus(object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "queryYoungModelStatus onSuccess=" + responseBody?.toJSONString())
                val code = responseBody?.getIntValue("code")
                // A failed call, a missing body or a non-200 code leaves every field and timer
                // unchanged.
                if (responseBody != null && code == 200) {
                    val data = responseBody.getJSONObject("data")
                    isYoungerModel = data.getBoolean("isYoungerModel")
                    // Outside teen mode, any open dialog is dismissed, and the guide dialog is
                    // shown at most once per calendar day through isTodayNeedShow and
                    // markTodayShowDialog.
                    if (!isYoungerModel) {
                        //非青少年模式有弹窗
                        dialogLinkManager?.dismissDialog()
                        //引导开启
                        //展示青少年模式
                        if (isTodayNeedShow()){
                            dialogLinkManager = DialogLinkManager(VactorApplication.getInstance().topActivity)
                            dialogLinkManager?.showDialog(YoungHomeDialog(true))
                            markTodayShowDialog()
                        }
                    } else {
                        // These values overwrite the fields read by isNightLimit and by the timer
                        // callbacks.
                        canViewMillSec = data.getLong("canViewMillSec")
                        stime = data.getLong("stime")
                        etime = data.getLong("etime")
                        // The ban check comes first. Example: stime 0 and etime 3600000 show the
                        // ban dialog and start a countdown that ends at tick 3600; because the
                        // fields are unchanged by then, startCountDown queries the status again.
                        if (isNightLimit()) {
                            //禁止观看时间
                            showNightLimitDialog()
                            //更新禁止观看时间断
                            startCountDown(etime)
                        } else if (canViewMillSec <= 0) {
                            //可观看时间结束
                            showTimeLimitDialog()
                        } else {
                            // Example: canViewMillSec 600000 sends a report every 180 seconds and
                            // shows the time-limit dialog after tick 600.
                            reportCountDown()
                            startCountDown(canViewMillSec)
                        }
                        // Posted in every teen-mode branch, after the dialog or timers have been
                        // set up.
                        EventBus.getDefault().post(ShowCloseYoungModelEvent())
                    }
                }
            }

            override fun onFailure(e: IOException?) {
                Log.e(TAG, "queryYoungModelStatus onFailure", e)
            }
        })
    }

    /**
     * 是否是禁止观看时间断
     */
    fun isNightLimit(): Boolean {
        // A ban applies when stime is zero or negative and etime is positive; for example, stime 0
        // and etime 0 mean no ban.
        return stime <= 0 && etime > 0
    }

    /**
     * 开启青少年模式
     */
    fun openYoungerModel(pwd: String) {
        // The flag is set locally before re-querying; the query then overwrites it with the
        // server's value.
        val password = DigestUtils.md5Hex(pwd.toByteArray())
        RoomService.openYoungerModel(object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "openYoungerModel onSuccess=" + responseBody?.toJSONString())
                val code = responseBody?.getIntValue("code")
                if (responseBody != null && code == 200) {
                    isYoungerModel = true
                    val data = responseBody.getJSONObject("data")
                    EventBus.getDefault().post(OpenYoungerModelEvent())
                    queryYoungModelStatus()
                }
            }

            override fun onFailure(e: IOException?) {
                Log.e(TAG, "openYoungerModel onFailure", e)
            }
        }, password)
    }

    /**
     * 重置青少年模式密码
     */
    fun resetPwd(pwd: String, code: String?) {
        // The code parameter is passed on unchanged; inside onSuccess the name is shadowed by the
        // response code.
        val password = DigestUtils.md5Hex(pwd.toByteArray())
        RoomService.resetPwd(object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "resetPwd onSuccess=" + responseBody?.toJSONString())
                val code = responseBody?.getIntValue("code")
                if (responseBody != null && code == 200) {
                    val data = responseBody.getJSONObject("data")
                    // Success posts the same event as opening the mode but leaves isYoungerModel
                    // unchanged.
                    EventBus.getDefault().post(OpenYoungerModelEvent())
                }
            }

            override fun onFailure(e: IOException?) {
                Log.e(TAG, "resetPwd onFailure", e)
            }
        }, password, code)
    }

    /**
     * 关闭青少年模式
     */
    fun closeYoungerModel(pwd: String) {
        val password = DigestUtils.md5Hex(pwd.toByteArray())
        RoomService.closeYoungerModel(object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "closeYoungerModel onSuccess=" + responseBody?.toJSONString())
                val code = responseBody?.getIntValue("code")
                val msg = responseBody?.getString("desc")
                // A failed close posts OpenYoungerModelEvent(false) and toasts desc, so listeners
                // can tell it apart from success, which posts the event without arguments.
                if (code == null || code != 200) {
                    EventBus.getDefault().post(OpenYoungerModelEvent(false))
                    CommonToast.show(msg)
                } else {
                    CommonToast.show("青少年模式已关闭")
                    isYoungerModel = false
                    // Once the mode is off, clear stops both timers and dismisses any dialog.
                    clear()
                    EventBus.getDefault().post(OpenYoungerModelEvent())
                }
            }

            override fun onFailure(e: IOException?) {
                // A network failure is only logged; no event is posted, so listeners receive
                // nothing.
                Log.e(TAG, "closeYoungerModel onFailure", e)
            }
        }, password)
    }

    /**
     * 上报青少年模式已使用时间
     *
     * @param millTime 已使用毫秒数
     */
    fun reportYoungModelUseTime(millTime: Long) {
        // Calls made while a report is in flight return without doing anything, so each usage
        // period is reported once.
        if (!isCountDownTime.get()) {
            isCountDownTime.set(true)
            RoomService.reportYoungModelUseTime(object : RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {
                    isCountDownTime.set(false)
                    Log.d(
                        TAG,
                        "reportYoungModelUseTime onSuccess=" + responseBody?.toJSONString()
                    )
                    val code = responseBody?.getIntValue("code")
                    val msg = responseBody?.getString("desc")
                    if (responseBody != null && code == 200) {
                        val data = responseBody.getJSONObject("data")
                        // This local value shadows the field, which is not updated here.
                        val canViewMillSec = data.getLong("canViewMillSec")
                        // While time remains, another 180-second report cycle starts; at zero,
                        // reporting stops and the allowance countdown decides when to block.
                        if (canViewMillSec > 0) {
                            this@YoungModeCore .reportCountDown()
                        }
                    }
                }

                override fun onFailure(e: IOException?) {
                    isCountDownTime.set(false)
                    Log.e(TAG, "reportYoungModelUseTime onFailure", e)
                }
            }, millTime)
        }
    }

    /**
     * Used after the mode is closed: it stops both timers and dismisses the held dialog, which
     * stays assigned.
     */
    fun clear() {
        disposable?.run { if (!isDisposed) dispose() }
        reportDisposable?.run {
            dispose()
            isCountDownTime.set(false)
        }
        dialogLinkManager?.dismissDialog()
    }

    /**
     * Only the report timer is stopped; the allowance countdown keeps running.
     */
    fun cancelReportCountDown() {
        reportDisposable?.run { dispose() }
    }

    /**
     * 计时
     */
    internal fun startCountDown(count: Long) {
        // count is in milliseconds. Ticks arrive every second, starting at once, and the countdown
        // ends when tick * 1000 reaches count. Example: 5000 emits ticks 0 to 5 and acts at tick
        // 5.
        Log.d(TAG, "startCountDown count = $count")
        //负数的情况
        if (count <= 0) return
        // Starting a countdown replaces any that is still running.
        disposable?.run { if (!isDisposed) dispose() }
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .take(count)
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    val sec = (aLong ?: 0) * 1000
                    Log.d(TAG, "startCountDown aLong = $sec")
                    if (sec >= count) {
                        // On completion the timer stops; in teen mode, the time-limit dialog is
                        // shown outside a ban, and during a ban the status is queried again to get
                        // fresh times.
                        disposable!!.dispose()
                        if (!isYoungerModel) return
                        Log.i(TAG, "countDownTime >= count")
                        if (!isNightLimit()) {
                            showTimeLimitDialog()
                        } else {
                            //禁止观看时间段
                            queryYoungModelStatus()
                        }
                    }
                }

            })
    }

    /**
     * 上报计时
     *
     */
    internal fun reportCountDown() {
        // Restarting discards the previous report timer, so only one is active.
        reportDisposable?.run { dispose() }
        reportDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .take(reqportMillSec)
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    val sec = (aLong ?: 0) * 1000
                    countDownTime = sec
                    // At tick 180 the elapsed time is 180000 ms; the timer stops and reports that
                    // amount, provided teen mode is still on.
                    if (sec >= reqportMillSec) {
                        reportDisposable?.dispose()
                        if (!isYoungerModel) return
                        reportYoungModelUseTime(countDownTime)
                    }
                }

            })
    }

    /**
     * 当前日期是否需要展示
     */
    fun isTodayNeedShow(): Boolean{
        // Days are compared as yyyy-MM-dd strings, so the stored value changes once per calendar
        // day.
        var dateStr = TimeUtils.dateToString(Date(), "yyyy-MM-dd")
        var lastDataStr = CommonPref.instance(VactorApplication.getInstance().applicationContext).getString(YoungTipsConfig.YOUNG_DIALOG_SHOW_LAST_DATE)
        Log.i(TAG, "isTodayNeedShow dateStr = $dateStr, lastDataStr = $lastDataStr")
        // True when no date has been stored yet or the stored date is not today.
        return lastDataStr == null || !dateStr.equals(lastDataStr)
    }

    /**
     * Stores today's date after the guide dialog is shown, so isTodayNeedShow returns false for
     * the rest of the day.
     */
    internal fun markTodayShowDialog(){
        var dateStr = TimeUtils.dateToString(Date(), "yyyy-MM-dd")
        CommonPref.instance(VactorApplication.getInstance().applicationContext).putString(YoungTipsConfig.YOUNG_DIALOG_SHOW_LAST_DATE, dateStr)
    }
}

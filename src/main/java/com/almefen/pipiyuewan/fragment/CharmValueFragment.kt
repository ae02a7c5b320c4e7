/*
 * Shows a balance pushed in through updateValue and a commission breakdown pushed in through
 * updateSecValue, and wires two buttons: exchange opens another screen directly, while withdraw
 * runs a chain of server checks. The chain runs hasBindPhone, then hasRealNameAuth, then
 * hasBindBank, then the withdraw screen. Each step starts only from the previous step's success
 * callback with code 200, so no check can be skipped or reordered. One loadingProgress dialog is
 * shown when the chain starts and is shared by all steps. It is dismissed in the branches that
 * show a toast or open another screen.
 */
package com.almefen.pipiyuewan.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.FollowDataBean
import com.almefen.pipiyuewan.bean.RealAuth
import com.almefen.pipiyuewan.bean.UserBankInfo
import com.almefen.pipiyuewan.fragment.message.IBalanceView
import com.almefen.pipiyuewan.fragment.room.BaseFragment
import com.almefen.pipiyuewan.remote.RealAuthService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import java.io.IOException

class CharmValueFragment : BaseFragment(), IBalanceView {
    /**
     * Shared by gotoWithDraw and the three check callbacks, which may dismiss it from their
     * network responses; it is null until the first withdraw tap.
     */
    private var loadingProgress: ProgressDialog?= null

    override fun getTitle() = "紅鑽"
    override fun update(dataBean: FollowDataBean?) { }
    override fun setRefreshing(refresh: Boolean) { }
    override fun showNoMoreView() { }

    /**
     * This is an instance method rather than a companion one, so a caller needs an existing
     * fragment; it returns a new instance with no arguments set.
     */
    fun newInstance(): CharmValueFragment {
        return CharmValueFragment()
    }

    /**
     * A null inflater makes let receive null and throw NullPointerException, so this never returns
     * a null view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        inflater?.inflate(R.layout.charm_value_layout,container,false).let {
            if (null == it) {
                throw  NullPointerException()
            } else {
                return it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<TextView>(R.id.tv_button_goto_withdraw)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoWithDraw()
            }
        })

        this.view?.findViewById<TextView>(R.id.tv_button_goto_excharge)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoExchange()
            }
        })
    }

    private fun gotoExchange() {
        ActivityUtil.gotoExchangeActivity(activity)
    }

    private fun gotoWithDraw() {
        // Dismissing any earlier dialog first keeps repeated taps from stacking dialogs whose
        // reference would otherwise be overwritten; the new dialog is indeterminate.
        loadingProgress?.dismiss()
        loadingProgress = ProgressDialog.show(activity, "", "加載中...", true)

        hasBindPhone()
    }

    override fun updateValue(value: String) {
       this.view?.findViewById<TextView>(R.id.count_tv)?.text = value
    }

    private fun hasBindPhone() {
        // First check: any response code other than 200 counts as no bound security phone, and
        // sends the user to the edit screen with false and an empty string.
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.i("gotoWithDraw", "" + e)
                CommonToast.show("查詢綁定手機信息失敗")

                loadingProgress?.dismiss()
            }

            override fun onSuccess(result: JSONObject) {
                Log.i("gotoWithDraw", "" + result.toJSONString())
                // Because of the !!, a response without a code field throws NullPointerException
                // here instead of reaching the else branch.
                if ( result.getInteger("code")!! == 200) {
                    Log.i("gotoWithDraw", "has")
                    hasRealNameAuth()
                } else {
                    Log.i("gotoWithDraw", "no")
                    loadingProgress?.dismiss()
                    CommonToast.show("提現需要綁定密保手機")
                    ActivityUtil.gotoEditSecNumberActivity(activity, false, "")
                }
            }
        })
    }

    /**
     * Second check, reached only after the phone check returns 200; it reads data.realAuth and
     * branches on its verifyStatus.
     */
    private fun hasRealNameAuth() {
        RealAuthService.getAuthInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e("gotoWithDraw", "queryCertificationState onFailure", e)
                CommonToast.show("查詢實名認證信息失敗")

                loadingProgress?.dismiss()
            }

            override fun onSuccess(result: JSONObject?) {
                Log.d("gotoWithDraw", "queryCertificationState onSuccess=${result?.toJSONString()}")
                // fastjson's getIntValue yields 0 for a missing code, so only a null result gives
                // a null code; both cases fall to the final else and are reported as a query
                // failure.
                val code = result?.getIntValue("code")
                if (code == 200) {
                    // Any exception while reading data.realAuth is reported with the same toast as
                    // a network failure, and the dialog is dismissed.
                    try {
                        val authInfo = result?.getJSONObject("data")?.getObject("realAuth", RealAuth::class.java)
                        if (authInfo != null) {
                            // Status 1 continues to the bank check. Statuses 2, 0 and -1 each
                            // dismiss the dialog, show a toast and open ID certification. A
                            // missing realAuth object is handled the same way as -1.
                            when (authInfo?.verifyStatus) {
                                1 -> hasBindBank()
                                2 -> {
                                    loadingProgress?.dismiss()
                                    CommonToast.show("實名認證失敗，請重新提交審核")
                                    //实名认证失败，则进入实名认证页面
                                    ActivityUtil.gotoIDCertificationActivity(activity)
                                }
                                0 -> {
                                    loadingProgress?.dismiss()
                                    CommonToast.show("實名認證審核中")
                                    //审核中，则进入实名认证页面
                                    ActivityUtil.gotoIDCertificationActivity(activity)
                                }
                                -1 -> {
                                    loadingProgress?.dismiss()
                                    CommonToast.show("提現前需要實名認證")
                                    ActivityUtil.gotoIDCertificationActivity(activity)
                                }
                            }

                        } else {
                            loadingProgress?.dismiss()
                            CommonToast.show("提現前需要實名認證")
                            ActivityUtil.gotoIDCertificationActivity(activity)
                        }
                    } catch (e: Exception) {
                        Log.e("gotoWithDraw", "queryCertificationState onFailure", e)
                        CommonToast.show("查詢實名認證信息失敗")

                        loadingProgress?.dismiss()
                    }
                } else {
                    CommonToast.show("查詢實名認證信息失敗")

                    loadingProgress?.dismiss()
                }
            }
        })
    }

    private fun hasBindBank() {
        // Third check: a null result or any code other than 200 counts as no bank card bound and
        // opens the bind screen; only code 200 reaches the withdraw screen.
        UserService.getMyBankInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e("gotoWithDraw", "getMyBankInfo error", e)
                CommonToast.show("查詢綁定銀行卡信息失敗")

                loadingProgress?.dismiss()
            }

            override fun onSuccess(result: JSONObject?) {
                Log.d("gotoWithDraw", "getMyBankInfo onSuccess result = $result")
                if (result == null || result.getIntValue("code") != 200) {
                    loadingProgress?.dismiss()
                    CommonToast.show("請先綁定銀行卡")
                    ActivityUtil.gotoBindBankInfoActivity(activity)
                } else {
                    val bankInfo = result
                        .getJSONObject("data")
                        .getObject("userBank", UserBankInfo::class.java)
                    loadingProgress?.dismiss()
                    ActivityUtil.gotoWithDrawActivity(activity)
                }
            }
        })
    }

    /**
     * Gift commission is always written. The other three rows are made visible and filled only
     * when their value is above 0, and nothing here hides them again, so a row shown once keeps
     * its last text after a later zero. Values print via Double.toString; for example, 12.5 shows
     * "12.5" and 3.0 shows "3.0".
     */
    override fun updateSecValue(
        giftCommissionBalance: Double, inviteCommissionBalance: Double,
        roomCommissionBalance: Double, roomGiftCommission: Double,
        lastWeekCharmCount: Double
    ) {
        this.view?.findViewById<TextView>(R.id.tv_giftCommissionBalance)?.text = giftCommissionBalance.toString()

        //邀請佣金餘額>0則顯示邀請佣金
        if(inviteCommissionBalance>0){
            view?.findViewById<RelativeLayout>(R.id.ll_inviteCommissionBalance)?.visibility=View.VISIBLE
            this.view?.findViewById<TextView>(R.id.tv_inviteCommissionBalance)?.text = inviteCommissionBalance.toString()
        }
        //房間佣金餘額>0則顯示房間佣金、房間累計禮物幣
        if(roomCommissionBalance>0){
            // Room gift commission shares the room commission condition. With
            // roomCommissionBalance 0.0, a nonzero roomGiftCommission is neither shown nor
            // written.
            view?.findViewById<RelativeLayout>(R.id.ll_roomGiftCommissionBalance)?.visibility=View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.ll_roomCommissionBalance)?.visibility=View.VISIBLE
            this.view?.findViewById<TextView>(R.id.tv_roomCommissionBalance)?.text = roomCommissionBalance.toString()
            this.view?.findViewById<TextView>(R.id.tv_roomGiftCommission)?.text = roomGiftCommission.toString()
        }
        //上周紅鑽收益大於0，則顯示
        if(lastWeekCharmCount>0){
            view?.findViewById<RelativeLayout>(R.id.lastWeekCharmBalance)?.visibility=View.VISIBLE
            this.view?.findViewById<TextView>(R.id.lastWeekGiftCommission)?.text = lastWeekCharmCount.toString()
        }



    }
}

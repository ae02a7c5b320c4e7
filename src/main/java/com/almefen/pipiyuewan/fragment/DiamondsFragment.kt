/*
 * Shows a recharge screen that loads purchasable products into a three-column grid, lets the user
 * tick an agreement and pick WeChat Pay or Alipay, then creates a server order and hands it to the
 * chosen payment SDK. The path runs from gotoPay, which checks the agreement flag and the
 * adapter's selected product and disables the charge button, to factoryProductOrderAndPay, which
 * requests an order and branches to wxPay or aliPay. Alipay results return through mHandler, while
 * WeChat results arrive in onWXPayResult as a WXPayResultEvent. Both result paths post a
 * VoiceRoomChargeEvent carrying mCallback when it is non-empty.
 */
package com.almefen.pipiyuewan.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.ProductAdapter
import com.almefen.pipiyuewan.app.AppURLProvider
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.FollowDataBean
import com.almefen.pipiyuewan.bean.ProductDataBean
import com.almefen.pipiyuewan.bean.ProductItem
import com.almefen.pipiyuewan.fragment.message.IBalanceView
import com.almefen.pipiyuewan.fragment.room.BaseFragment
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.voiceroom.event.VoiceRoomChargeEvent
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog
import com.almefen.pipiyuewan.wxapi.WXPayResultEvent

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiamondsFragment : BaseFragment(), IBalanceView {

    /**
     * Created lazily by update from the first product list; gotoPay reads the selected product
     * from it, so while it is null gotoPay shows the choose-product toast.
     */
    var adapter: ProductAdapter? = null

    /**
     * Created and registered in onCreateView; wxPay dereferences it with !!, so wxPay must only
     * run after the view has been created.
     */
    private var api: IWXAPI? = null

    /**
     * Agreement checkbox state, false at start and flipped by both the icon and its surrounding
     * layout; gotoPay stops with a toast while it is false.
     */
    var select: Boolean = false

    /**
     * Payment channel choice: true means WeChat Pay, false means Alipay; the default matches the
     * check marks initView sets first.
     */
    var selectWeChat: Boolean = true

    /**
     * Filled from the "callBack" argument in onCreate; when null or empty, payment results only
     * show toasts and no VoiceRoomChargeEvent is posted.
     */
    var mCallback: String? = ""

    /**
     * Stores callBack in the arguments bundle under the same "callBack" key that onCreate reads
     * back.
     */
    fun newInstance(callBack: String? = ""): DiamondsFragment {
        val fragment = DiamondsFragment()
        val bundle = Bundle()
        bundle.putString("callBack", callBack)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCallback = arguments?.getString("callBack")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {

        val view = inflater?.inflate(R.layout.balance_layout, container, false)

        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        api?.registerApp("YOUR_WECHAT_APP_ID")
        return view!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // initView runs before requestData so the grid layout manager is set before the product
        // callback attaches the adapter; both rely on view, which is only set once onCreateView
        // has returned.
        initView()

        requestData()
    }

    private fun requestData() {
        // On code 200 the "data" object is parsed into ProductDataBean and passed to update;
        // network failures and other codes are only logged, so the grid stays empty.
        RoomService.request("recharge/products", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.i("DiamondsFragment", e.toString())
            }

            override fun onSuccess(responseBody: JSONObject) {

                Log.i("DiamondsFragment", responseBody.toJSONString())

                // The !! throws if the response carries no "code" field.
                val code = responseBody.getInteger("code")!!
                if (code == 200) {
                    val extData = responseBody.getJSONObject("data")
                    val dataBean = extData.toJavaObject(ProductDataBean::class.java)
                    update(dataBean)
                } else {
                    Log.i("DiamondsFragment", responseBody.getString("desc"))
                }
            }
        })
    }

    /**
     * Writes the balance text into count_tv; does nothing if the view is gone.
     */
    override fun updateValue(value: String) {
        val coinCountView = view?.findViewById<TextView>(R.id.count_tv)
        coinCountView?.text = value
    }

    override fun updateSecValue(giftCommissionBalance: Double, inviteCommissionBalance: Double, roomCommissionBalance: Double, roomGiftCommission: Double, lastWeekCharmCount: Double) {

    }

    private fun initView() {

        view?.findViewById<TextView>(R.id.tv_user_charge_license)?.setOnClickListener {
            ActivityUtil.gotoWebViewActivity(context, AppURLProvider.userLicenseUrl)
        }

        view?.findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_unselect)

        // This handler and the layout's handler below flip the same flag and redraw the same icon,
        // so a tap on either toggles the agreement.
        view?.findViewById<ImageView>(R.id.privacy_icon)?.setOnClickListener {
            select = !select
            if (select) {
                view?.findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_select)
            } else {
                view?.findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_unselect)
            }
        }

        view!!.findViewById<LinearLayout>(R.id.privacy_icon_layout).setOnClickListener {
            select = !select
            if (select) {
                view?.findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_select)
            } else {
                view?.findViewById<ImageView>(R.id.privacy_icon)?.setImageResource(R.mipmap.icon_radio_unselect)
            }
        }

        // Initial check marks mirror selectWeChat's default of true.
        view?.findViewById<ImageView>(R.id.zfb_select)?.setImageDrawable(null)
        view?.findViewById<ImageView>(R.id.wechat_select)?.setImageResource(R.mipmap.select_icon)
        view?.findViewById<LinearLayout>(R.id.wechat_btn)?.setOnClickListener {
            selectWeChat = true
            view?.findViewById<ImageView>(R.id.zfb_select)?.setImageDrawable(null)
            view?.findViewById<ImageView>(R.id.wechat_select)?.setImageResource(R.mipmap.select_icon)
        }
        view?.findViewById<LinearLayout>(R.id.zfb_btn)?.setOnClickListener {
            selectWeChat = false
            view?.findViewById<ImageView>(R.id.wechat_select)?.setImageDrawable(null)
            view?.findViewById<ImageView>(R.id.zfb_select)?.setImageResource(R.mipmap.select_icon)
        }
        view?.findViewById<LinearLayout>(R.id.charge_btn)?.setOnClickListener {
            // Recharging requires a bound security phone; otherwise a dialog offers to open the
            // binding screen, and cancelling does nothing.
            if (UserInfoManager.getInstance().isHasBindSecPhone) {
                gotoPay()
            } else {
                CommonOkCancelDialog.show(activity!! as Activity, activity!!.supportFragmentManager, "提示", "充值需要綁定密保手機，是否去綁定？", "取消", "去綁定", object : CommonOkCancelDialog.OkCancelListener {
                    override fun onOk() {
                        ActivityUtil.gotoEditSecNumberActivity(context, false, "")
                    }

                    override fun onCancel() {

                    }
                })
            }
        }

        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = GridLayoutManager(context, 3)
    }


    /**
     * The agreement is checked before the product, and the button is disabled only after both
     * pass, so an early return leaves it enabled.
     */
    fun gotoPay() {

        if (!select) {
            Toast.makeText(context, "請先勾選同意協議內容", Toast.LENGTH_SHORT).show()
            return
        }

        val productItem = adapter?.getSelectedProduct()
        if (productItem == null) {
            Toast.makeText(context, "請選擇商品", Toast.LENGTH_SHORT).show()
            return
        }

        // Stays disabled while the order request is in flight so repeated taps cannot create
        // duplicate orders; the failure paths below re-enable it.
        view?.findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = false

        factoryProductOrderAndPay(productItem)
    }

    private fun factoryProductOrderAndPay(productItem: ProductItem) {

        // The channel is read once here and isWxPay is captured, so the callback uses the choice
        // made at request time even if the user switches afterwards.
        val payMode = if (selectWeChat) "weixinpay" else "alipay"

        val isWxPay = selectWeChat

        // For WeChat and product id 12 this gives
        // "recharge/genProductOrder?payChannel=weixinpay&productId=12&deviceType=android"; %d
        // needs an integer id.
        val param = String.format("recharge/genProductOrder?payChannel=%s&productId=%d&deviceType=android", payMode, productItem.id)

        Log.i("DiamondsFragment", "param = " + param)

        RoomService.request(param, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.i("param", e.toString())
                Toast.makeText(context, "服務器繁忙，請稍候再試", Toast.LENGTH_SHORT).show()
                view?.findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
            }

            override fun onSuccess(responseBody: JSONObject) {

                Log.i("param", responseBody.toJSONString())

                val code = responseBody.getInteger("code")!!

                Log.i("param", "json：" + responseBody.toJSONString())
                if (code == 200) {
                    // For WeChat the whole charge object goes to wxPay, which reads its fields
                    // directly; for Alipay only the order string under credential.alipay.orderInfo
                    // is used.
                    val chargeJsonObject = responseBody.getJSONObject("data").getJSONObject("charge")

                    if (isWxPay) {
                        wxPay(chargeJsonObject)

                    } else {
                        val orderInfo = chargeJsonObject.getJSONObject("credential").getJSONObject("alipay").getString("orderInfo")
                        aliPay(orderInfo)
                    }

                } else {
                    val errMsg = responseBody.getString("desc")
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                    view?.findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
                }
            }
        })
    }

    /**
     * Message code that marks Alipay results so handleMessage can recognise them.
     */
    private val SDK_PAY_FLAG = 1


    /**
     * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the fragment; it brings the Alipay result back from the worker thread for
     * toasts and view updates.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        @SuppressWarnings("unchecked")
        override fun handleMessage(msg: Message) {
            val msgWhat = msg.what
            if (msgWhat == SDK_PAY_FLAG) {
                view?.findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true

                // msg.obj is the Map returned by payV2, wrapped in PayResult to read resultStatus.
                val payResult = PayResult(msg.obj as Map<String, String>)

                Log.i("DiamondsFragment", payResult.toString())

                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()

                    // Success closes the hosting activity only when a callback was supplied;
                    // without one the screen stays open.
                    if (!mCallback.isNullOrEmpty()) {
                        EventBus.getDefault().post(VoiceRoomChargeEvent(true, mCallback!!))
                        activity?.finish()
                    }
                } else {
                    Toast.makeText(context, "支付失敗", Toast.LENGTH_SHORT).show()

                    if (!mCallback.isNullOrEmpty()) {
                        EventBus.getDefault().post(VoiceRoomChargeEvent(false, mCallback!!))
                    }

                }
            }
        }
    }


    private fun aliPay(orderInfo:String) {
        // payV2 runs on a new thread rather than the main thread; its result map is handed to
        // mHandler tagged with SDK_PAY_FLAG.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)

            val result = alipay.payV2(orderInfo, true)

            val msg = Message().apply {
                what = SDK_PAY_FLAG
                obj = result
            }
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)

        payThread.start()
    }

    private var progressDialog: ProgressDialog? = null

    fun wxPay(json: JSONObject) {
        // The dialog is created once and reused on later calls; onWXPayResult dismisses it when
        // the result event arrives.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, "", "支付中...", true) as ProgressDialog
        }
        progressDialog?.show()
        // Each PayReq field is copied from the matching key of the charge JSON; extData is a fixed
        // string.
        val request = PayReq()
        request.appId = json.getString("appid")
        request.partnerId = json.getString("partnerid")
        request.prepayId = json.getString("prepayid")
        request.nonceStr = json.getString("noncestr")
        request.timeStamp = json.getString("timestamp")
        request.packageValue = json.getString("package")
        request.sign = json.getString("sign")
        request.signType = json.getString("signType")
        request.extData = "app data"
        api!!.sendReq(request)
        // The button is re-enabled as soon as the request is handed to WeChat, not when the result
        // arrives.
        view?.findViewById<LinearLayout>(R.id.charge_btn)?.isEnabled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXPayResult(result: WXPayResultEvent) {
        progressDialog?.dismiss()

        // errCode 0 posts a success event and finishes the activity when a callback exists; -2
        // shows a toast and posts nothing; any other code posts a failure event but keeps the
        // activity open.
        if (result.errCode == 0) {
            CommonToast.show("支付成功")
            if (!mCallback.isNullOrEmpty()) {
                EventBus.getDefault().post(VoiceRoomChargeEvent(true, mCallback!!))
                activity?.finish()
            }
        } else if (result.errCode == -2){
            CommonToast.show("支付已取消")
        } else {
            CommonToast.show("支付失敗")
            if (!mCallback.isNullOrEmpty()) {
                EventBus.getDefault().post(VoiceRoomChargeEvent(false, mCallback!!))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending Alipay result messages so handleMessage cannot touch the views after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The first call builds the adapter with the list and the recycler view and attaches it; later
     * calls reuse it, replace its data and redraw the grid.
     */
    fun update(dataBean: ProductDataBean) {

        if (adapter == null) {
            adapter = ProductAdapter(context, dataBean.list, view!!.findViewById<RecyclerView>(R.id.recycler_view))
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        }

        adapter?.setData(dataBean.list)
        adapter?.notifyDataSetChanged();
    }

    /**
     * These IBalanceView callbacks are empty here, so calls to them have no effect.
     */
    override fun setRefreshing(refresh: Boolean) {

    }

    override fun showNoMoreView() {

    }

    override fun update(dataBean: FollowDataBean?) {

    }

    override fun getTitle(): String {
        return "鑽石"
    }

}

/*
 * Lets the user exchange their commission balance for a chosen product, protected by an SMS code
 * sent to their security phone. On creation it builds a three-column product grid, then starts two
 * independent requests: one fills the product list and preselects its first entry, the other
 * stores the security phone number. Submitting runs two steps: requestCharmExchange sends a code
 * to that number and opens an input dialog, and the completed code goes to commitCharmExchange
 * together with the selected product. Balance updates arrive as BalanceChangeEvent on the main
 * thread and are displayed multiplied by ten.
 */
package com.almefen.pipiyuewan.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.CharmExchangeProductAdapter
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.ProductDataBean
import com.almefen.pipiyuewan.bean.ProductItem
import com.almefen.pipiyuewan.component.CommonSmsCodeInputDialog
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.BalanceService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.IOException
import java.math.BigDecimal

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 魅力值兌換
 */
class CharmValueExchangeActivity : UmengBaseActivity() {

    /**
     * Assigned in initView; the network callbacks use it, so it must exist before initData starts
     * its requests.
     */
    private lateinit var productAdapter : CharmExchangeProductAdapter

    /**
     * Product sent on commit; set either by the first product-list load or by a grid tap, and
     * never cleared.
     */
    private var currentSelectedItem : ProductItem? = null

    /**
     * Commission balance from the latest BalanceChangeEvent; stays zero until one arrives.
     */
    private var userCommissionBalance = BigDecimal(0.0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm_value_exchange)
        // initView has to run first because the product callback in initData uses the lateinit
        // productAdapter.
        initView()
        initData()
    }

    private fun updateCommissionBalance(){
        // Scales before dropping the fraction, so a balance of 12.75 shows as 127.
        findViewById<TextView>(R.id.tv_current_available_value)?.text = userCommissionBalance.multiply(BigDecimal.TEN).toInt().toString()
    }

    /**
     * Stays empty until user/getMySecMobile succeeds; requestCharmExchange will not go ahead while
     * it is empty.
     */
    private var userPhoneNum : String = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBalanceEvent(event: Event.BalanceChangeEvent) {
        // Keeps the value so that later calls to updateCommissionBalance show it.
        this.userCommissionBalance = event.commissionBalance
        updateCommissionBalance()
    }

    private fun initData(){

        // Asks UserInfoManager to load the balance; the displayed value changes only when a
        // BalanceChangeEvent is received.
        UserInfoManager.getInstance().initUserBalance()
        //魅力值兌換支出產品清單
        RoomService.request("recharge/products", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Log.i("DiamondsFragment", e.toString())
            }

            override fun onSuccess(responseBody: JSONObject) {
                Log.i("DiamondsFragment", responseBody.toJSONString())
                // Expects a code field; the !! throws if the response has none.
                when(responseBody.getInteger("code")!!.toInt()){
                    200 -> {
                        val dataObj : JSONObject = responseBody.getJSONObject("data")
                        val dataBean = dataObj.toJavaObject(ProductDataBean::class.java)
                        updateProductList(dataBean)
                    }

                    else -> {
                        Log.i("DiamondsFragment",responseBody.getString("desc"))
                    }
                }
            }
        })

        //查詢用戶密保手機號碼
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // A null body or any code other than 200 is treated as no bound phone, and
                // userPhoneNum stays empty.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val userObj = responseBody.getJSONObject("data")
                    this@CharmValueExchangeActivity.userPhoneNum = userObj.getString("userMobile")

                }else{
                    CommonToast.show("未綁定密保手機")
                }
            }

            override fun onFailure(e: IOException) {
                Logger.e(e,"getMySecMobile error")
                CommonToast.show("查詢密保手機信息失敗")
            }
        })
    }

    /**
     * 更新產品清單
     */
    private fun updateProductList(dataBean : ProductDataBean) {
        // Only the first load picks a default, so a later reload keeps the user's choice; expects
        // the list to hold at least one product.
        if (currentSelectedItem == null) {//第一個item預設選中
            currentSelectedItem = dataBean.list[0]
            productAdapter.setSelectItem(currentSelectedItem)
        }
        productAdapter.updateData(dataBean.list)
    }

    private fun initView(){

        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_charm_value_exchange_commit)?.setOnClickListener {

            requestCharmExchange()

        }

        productAdapter = CharmExchangeProductAdapter(this, emptyList())
        productAdapter.setOnItemClickListener(onProductItemClick)
        findViewById<RecyclerView>(R.id.charm_value_exchange_product_list)?.adapter = productAdapter
        // Lays out three products per row.
        findViewById<RecyclerView>(R.id.charm_value_exchange_product_list)?.layoutManager = GridLayoutManager(this, 3)
    }

    /**
     * 魅力值兌換請求流程第一步,發送簡訊驗證碼
     */
    private fun requestCharmExchange(){
        //檢查密保手機是否為空
        if(FP.empty(userPhoneNum)){
            CommonToast.show("密保手機為空，無法兌換")
            return
        }
        // The input dialog opens only on a 200 reply; other codes and IO failures both show the
        // same error toast.
        AuthService.sendNumberCode(userPhoneNum,object : RestRequestCallback {
            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())
                if(response.getIntValue("code") == 200){
                    CommonToast.show("驗證碼發送成功")

                    //創建輸入 驗證碼 弹窗
                    val showTips =
                        "兌換驗證碼已發送到" + this@CharmValueExchangeActivity.processPhoneNum() + "\n請輸入"
                    CommonSmsCodeInputDialog.show(this@CharmValueExchangeActivity,
                        this@CharmValueExchangeActivity.supportFragmentManager,
                        showTips,
                        object : CommonSmsCodeInputDialog.OnSmsCodeCompleteListener{
                            override fun onCodeComplete(code: String) {
                                //處理提交魅力值兌換流程
                                this@CharmValueExchangeActivity.commitCharmExchange(code)
                            }
                        })

                }else{
                    CommonToast.show(this@CharmValueExchangeActivity.getString(R.string.get_validcode_error))
                }

            }

            override fun onFailure(e: IOException) {
                Logger.e(e,"sendNumberCode error")
                CommonToast.show(this@CharmValueExchangeActivity.getString(R.string.get_validcode_error))
            }

        })
    }

    //處理手機號碼展示，只展示前三位，和後四位，中間部分以*號代替
    internal fun processPhoneNum() : String{
        val phoneNumLength = this.userPhoneNum.length
        // Always puts six stars between the first three and last four characters, whatever the
        // hidden length; expects at least four characters, because substring throws otherwise.
        return this.userPhoneNum.substring(0,3) + "******" + this.userPhoneNum.substring(phoneNumLength-4,phoneNumLength)
    }


    /**
     * 魅力值兌換請求流程第二步，請求魅力值兌換
     * @param securityCode 密保驗證碼，短信驗證碼
     */
    internal fun commitCharmExchange(securityCode : String){
        // Relies on a product having been selected by updateProductList or by a tap; the !! throws
        // otherwise.
        BalanceService.exchangeToDiamond(this.currentSelectedItem!!.id,securityCode,object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                // A network failure is logged, and the user sees a toast.
                Logger.e(e,"exchangeToDiamond error")
                CommonToast.show("兌換失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if(responseBody != null && responseBody.getIntValue("code") == 200){
                    CommonToast.show("兌換成功")
                    // Reloads the balance so the displayed value follows the exchange.
                    UserInfoManager.getInstance().initUserBalance()
                }else{
                    // Shows the server's desc text; with a null body this passes null.
                    CommonToast.show(responseBody?.getString("desc"))
                }

            }
        })
    }

    private val onProductItemClick = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean = false

        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // Takes the item from the adapter's current data at the tapped position, so the
            // selection follows the latest list.
            currentSelectedItem = productAdapter.getDatas().get(position)
            productAdapter.setSelectItem(currentSelectedItem)
        }

    }

}

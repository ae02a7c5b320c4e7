/*
 * Shows a bottom-anchored gift dialog for a voice room, where the user picks recipients from the
 * room's seats, a gift from one of three pages and an amount from a popup list, then sends.
 * onCreate registers with EventBus and reads the preselected uid. onViewCreated wires the views
 * and then starts async balance and seat queries, whose results come back as EventBus events. The
 * selected gift id and package flag arrive through VoiceRoomGiftStatusUpdateEvent, not from this
 * class's own views. sendGift combines them with the author adapter's uids and the chosen amount.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStatusUpdateEvent
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.widget.NonSlidableViewPager
import com.almefen.pipiyuewan.widgt.FixedFragmentStatePagerAdapter

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.util.requireView

/**
 * @Description:    礼物面板弹窗
 */
class GiftPanelFragment : DialogFragment() {

    private var mAdapter: GiftPagerAdapter? = null
    /**
     * Preselected recipient uid from the arguments; stays 0 when the arguments or the key are
     * missing, and is applied only when positive.
     */
    private var mUid: Long = 0
    private var mAuthorAdapter: GiftAuthorAdapter? = null
    /**
     * Flipped on every select_all click and pushed to the author adapter, so odd-numbered clicks
     * select all and even-numbered clicks clear.
     */
    private var isAllSelect = false
    /**
     * Starts at 1 and changes only through the amount adapter's callback; sendGift sends whatever
     * value is here.
     */
    private var giftAmount: Int = 1
    private var giftAmountAdapter: ArGiftAmountListAdapter? = null
    /**
     * Built lazily on the first showAmountPopWindow call and reused after that.
     */
    private var giftAmountPopWindow: PopupWindow? = null

    //当前选中的礼物ID
    private var mSelectedGiftId: Long = -1L
    /**
     * Set together with mSelectedGiftId from the gift status event and forwarded to sendGifts as
     * the package flag.
     */
    private var mSelectedIsPackage = false

    /**
     * Keeps the tab label colours in step with the pager when its page changes.
     */
    private val mPageListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                showSubTabStyle(position)
                requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.setCurrentItem(
                    position,
                    false
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the subscriber methods below can be called
        // at any point between those two callbacks.
        EventBus.getDefault().register(this)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        mUid = arguments?.getLong(UID_KEY, 0) ?: 0
    }

    /**
     * Gives a dialog dimmed behind at 0.6, with a transparent background and pinned to the bottom;
     * tapping outside it cancels it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Full screen width by a fixed 366dp height; on a density of 3 that is 1098px tall.
        dialog.window?.setLayout(
            ResolutionUtils.getScreenWidth(activity),
            PixelUtil.dp2Px(activity, 366f)
        )
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_giftpanel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initGiftData()
    }

    /**
     * Fills the author list from the cached seats before setting up the pager, and creates the
     * amount adapter last, because only the amount button's click handler uses it.
     */
    private fun initView() {
        mAuthorAdapter = GiftAuthorAdapter(context, {

        })

        // When nothing is cached, the recipient list stays empty until the seat query event
        // arrives.
        VoiceRoomCore.getCacheRoomSeatInfo()?.let {
            val list = refreshRoomSeatInfo(it)
            mAuthorAdapter?.addData(list)
        }
        mAdapter = GiftPagerAdapter(childFragmentManager)
        // The listener is attached before the adapter and before the first setCurrentItem, and tab
        // 0 is styled by hand to match page 0.
        requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.setOnPageChangeListener(mPageListener)
        requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.adapter = mAdapter
        requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.setCurrentItem(0, false)
        showSubTabStyle(0)
        // Each tab label maps to a fixed page: gift_nor to 0, gift_magic to 1 and gift_package to
        // 2, the same indexes showSubTabStyle uses.
        requireView().findViewById<TextView>(R.id.gift_nor)?.setOnClickListener {
            showSubTabStyle(0)
            requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.setCurrentItem(0, false)
        }
        requireView().findViewById<TextView>(R.id.gift_magic).setOnClickListener {
            showSubTabStyle(1)
            requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.setCurrentItem(1, false)
        }
        requireView().findViewById<TextView>(R.id.gift_package)?.setOnClickListener {
            showSubTabStyle(2)
            requireView().findViewById<NonSlidableViewPager>(R.id.new_pager)?.setCurrentItem(2, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@GiftPanelFragment.context,LinearLayoutManager.HORIZONTAL,false)
            adapter = mAuthorAdapter
        }
        // Preselection runs after the adapter is filled from the cache, so the uid can only match
        // seats that were already added.
        if(mUid > 0){
            mAuthorAdapter?.setSelectUid(mUid)
        }
        // The background shows the new state: the selected drawable after turning on, the plain
        // one after turning off.
        requireView().findViewById<TextView>(R.id.select_all).setOnClickListener {
            isAllSelect = !isAllSelect
            mAuthorAdapter?.isAllSelected(isAllSelect)
            if(isAllSelect){
                it?.setBackgroundResource(R.drawable.bg_gift_selected_author)
                return@setOnClickListener
            }
            it?.setBackgroundResource(R.drawable.bg_gift_select_author)
        }
        requireView().findViewById<TextView>(R.id.tv_balance_add).setOnClickListener {
            ActivityUtil.gotoMyBalancePage(context,"")
        }

        // The button's screen position is measured, but the popup's placement below is computed
        // from fixed offsets.
        requireView().findViewById<TextView>(R.id.btn_amount).setOnClickListener {
            val location: IntArray = intArrayOf(0, 0)
            it.getLocationOnScreen(location)
            showAmountPopWindow(location,1)
        }
        requireView().findViewById<TextView>(R.id.btn_send_gift).setOnClickListener {
            sendGift()
        }

        // Stays null when the fragment has no context; the callback stores the picked amount,
        // shows it on btn_amount and closes the popup.
        giftAmountAdapter = context?.let {
            ArGiftAmountListAdapter(it,{amountInfo ->
                giftAmount = amountInfo.amount
                val textButton = requireView().findViewById<TextView>(R.id.btn_amount)
                textButton.text = amountInfo.amount.toString()
                giftAmountPopWindow?.dismiss()
            })
        }


    }

    /**
     * Both calls only start requests; their results come back through BalanceChangeEvent and
     * QueryRoomSeatInfoResultEvent.
     */
    private fun initGiftData() {
        UserInfoManager.getInstance().initUserBalance()
        VoiceRoomCore.queryRoomSeatInfoAsync(null)
    }

    /**
     * The chosen tab turns pink (#FF709A) and the other two grey (#9A9A9A); an index outside 0..2
     * changes nothing.
     */
    private fun showSubTabStyle(index: Int) {
        when (index) {
            0 -> {
                requireView().findViewById<TextView>(R.id.gift_nor)
                    .setTextColor(Color.parseColor("#FF709A"))
                requireView().findViewById<TextView>(R.id.gift_package)
                    .setTextColor(Color.parseColor("#9A9A9A"))
                requireView().findViewById<TextView>(R.id.gift_magic)
                    .setTextColor(Color.parseColor("#9A9A9A"))
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.gift_nor)
                    .setTextColor(Color.parseColor("#9A9A9A"))
                requireView().findViewById<TextView>(R.id.gift_package)
                    .setTextColor(Color.parseColor("#9A9A9A"))
                requireView().findViewById<TextView>(R.id.gift_magic)
                    .setTextColor(Color.parseColor("#FF709A"))
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.gift_magic)
                    .setTextColor(Color.parseColor("#9A9A9A"))
                requireView().findViewById<TextView>(R.id.gift_nor)
                    .setTextColor(Color.parseColor("#9A9A9A"))
                requireView().findViewById<TextView>(R.id.gift_package)
                    .setTextColor(Color.parseColor("#FF709A"))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) {
        Log.d(TAG, "onQueryRoomSeatInfoResult VoiceRoomSeatInfo = " + event.mVoiceRoomSeatInfo)
        // Any result code other than 200, and a null seat snapshot, leave the list untouched.
        if (event.code != 200) return
        event.mVoiceRoomSeatInfo?.let {
            // The fresh query result replaces the cached seat list added in initView.
            mAuthorAdapter?.addData(refreshRoomSeatInfo(it))
        }

    }

    /**
     * Builds the recipient candidates from a seat snapshot: the owner first, then the guests, never
     * the logged-in user. An empty list results when every seat is the current user or unset.
     */
    fun refreshRoomSeatInfo(roomSeatInfo: VoiceRoomSeatInfo):ArrayList<VoiceRoomUserInfo> {
        // Always returns a non-null list, even when both seat_ow and seat_guest are null.
        val list = arrayListOf<VoiceRoomUserInfo>()
        roomSeatInfo?.seat_ow?.let {
            if(UserInfoManager.getInstance().loginUserId != it.uid){
                list.add(it)
            }
        }
        // Every guest seat whose uid differs from the logged-in user is added; the owner entry
        // above is likewise skipped when the owner is the logged-in user.
        roomSeatInfo?.seat_guest?.filter {
            if(UserInfoManager.getInstance().loginUserId != it.uid){
                return@filter true
            }
            return@filter false
        }?.let {
            list.addAll(it)
            // Both return paths hand back the same list; the second is reached only when
            // seat_guest is null, so the list then holds the owner at most.
            return list
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns early when userBalance is null. Otherwise the diamond label shows chargeBalance +
     * freeBalance (30 + 5 shows "35"), and the gold label shows userFreeBalance.balance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBalanceChangeEvent(event: Event.BalanceChangeEvent) {
        if (event.userBalance == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_balance_diamond)?.let {
            it.setText("${event.userBalance!!.chargeBalance + event.userBalance!!.freeBalance}")
        }

        requireView().findViewById<TextView>(R.id.tv_balance_gold_icon)?.let {
            it.setText("${event.userFreeBalance.balance}")
        }
    }

    /**
     * Resets the adapter's highlighted amount to the amount argument and redraws it each time; it
     * does not show the popup again while it is already visible.
     */
    fun showAmountPopWindow(location:IntArray,amount:Int){
        if(giftAmountPopWindow == null){
            giftAmountPopWindow = createPopWindow(giftAmountAdapter)
        }
        giftAmountAdapter?.mCurrentAmount = amount
        giftAmountAdapter?.notifyDataSetChanged()
        giftAmountPopWindow?.let {
            if (it.isShowing) return@let
            // Placed at the window's bottom-right corner, 5dp in from the right and 45dp up from
            // the bottom.
            it?.showAtLocation(
                requireView().findViewById<RelativeLayout>(R.id.gift_send_num_view), Gravity.BOTTOM or Gravity.RIGHT,
                PixelUtil.dp2Px(context, 5f),
                PixelUtil.dp2Px(context, 45f)
            )
        }
    }

    /**
     * contentView is null when the layout root is not a RecyclerView. The background drawable
     * together with outside touch and focus lets a tap outside close the popup.
     */
    private fun createPopWindow(adapter: RecyclerView.Adapter<*>?): PopupWindow? {
        val contentView =  View.inflate(context,R.layout.gift_amount_bg,null) as? RecyclerView
        contentView?.apply {
            layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
            this.adapter = adapter
        }
        val popupWindow =  PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true)
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        return popupWindow
    }

    /**
     * Returns without closing the dialog when there are no recipients or no gift has been picked
     * (-1). After a request is started, the dialog closes at once, without waiting for the
     * callback.
     */
    private fun sendGift() {
        val uidList = mAuthorAdapter?.getAuthorUids()
        val currentRoomId = VoiceRoomCore.getCurrentRoomId()
        val packageGift = mSelectedIsPackage
        Logger.d("sendGift currentRoomId = $currentRoomId uidList = $uidList currentSelectedGiftId = $mSelectedGiftId  giftAmount = $giftAmount  isPackageGift = $packageGift")
        if(uidList == null || uidList.isEmpty()) return
        if (mSelectedGiftId == -1L) {
            return
        }

        // The gift id is narrowed to Int, and an empty room id is sent as "0".
        RoomService.sendGifts(
            uidList,
            mSelectedGiftId.toInt(),
            giftAmount,
            VoiceRoomCore.getRoomOwId().toString(),
            if (FP.empty(currentRoomId)) "0" else currentRoomId,
            packageGift,
            object : RestRequestCallback {
                // A transport failure only logs and shows a toast; the dialog is already closed by
                // then.
                override fun onFailure(e: IOException?) {
                    Log.e(
                        "GiftPanelListFragment",
                        "send gift to fail",
                        e
                    )
                    CommonToast.show("服務器異常，送禮失敗")
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Log.i("GiftPanelListFragment", "sendGift result = " + responseBody?.toJSONString())
                    // Only code 200 counts as success; any other code, including a missing body,
                    // shows the server's desc text as a toast.
                    val code = responseBody?.getIntValue("code")
                    if (code == 200) {
                        Log.i("GiftPanelListFragment", "sendGift to success")
                    } else {
                        val desc = responseBody?.getString("desc")
                        CommonToast.show(desc)
                    }
                }
            })

        dismiss()
    }

    /**
     * This event is the only place where the gift selection used by sendGift is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomGiftStatusUpdateEvent(event:VoiceRoomGiftStatusUpdateEvent){
        mSelectedGiftId = event.giftId
        mSelectedIsPackage = event.isPackage == true
    }


    /**
     * Three fixed pages; each position is passed to GiftPanelListFragment.newInstance, in the same
     * order as the tab indexes.
     */
    class GiftPagerAdapter(fm: FragmentManager?) : FixedFragmentStatePagerAdapter(fm) {
        private val intArr = intArrayOf(0, 1, 2)
        override fun getItem(position: Int) = GiftPanelListFragment.newInstance(intArr[position])
        override fun getCount() =
            intArr.size
    }

    companion object {
        const val TAG = "GiftPanelFragment"
        const val UID_KEY = "uid_key"
        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, uid: Long) {
            val data = Bundle().apply {
                putLong(UID_KEY, uid)
            }
            ViewUtils.showPopupComponent(
                activity,
                manager,
                data,
                GiftPanelFragment::class.java,
                TAG
            )
        }
    }
}

/*
 * Bottom panel that shows one of three areas at a time: a grid of function buttons, a paged grid
 * of room themes, or a paged grid of mic decorations. Theme and decoration lists arrive as
 * EventBus events. Each list is cut into pages of ten items, and each page is its own five-column
 * RecyclerView kept in a list next to its adapter; the two pager adapters read pages from those
 * lists. Button clicks either switch areas, open another page through ActivityUtil, or post
 * EventBus events. The view registers on the bus when built and again on attach, and unregisters
 * on detach.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomThemeInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicDecorationListEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomThemeInfoChangeEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomThemeListEvent
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.voiceroom.bottomcomponent.bean.FuncItem
import com.almefen.pipiyuewan.voiceroom.event.CloseBottomExtensionAreaEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationEditModeEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import kotlinx.android.synthetic.main.layout_voice_room_more_func_componet.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomMoreFuncComponent: ConstraintLayout {
    /**
     * Adapters at position i here belong to the RecyclerView at position i in
     * roomThemeRecyclerViewList, because addThemeView appends to both lists together.
     */
    private val roomThemeAdapterList = arrayListOf<RoomThemeAdapter>()
    private val roomThemeRecyclerViewList = arrayListOf<RecyclerView>()
    private val micDecorationAdapterList = arrayListOf<MicDecorationAdapter>()
    private val micDecorationRecyclerViewList = arrayListOf<RecyclerView>()
    private lateinit var funcAdapter : MoreFuncAdapter
    private lateinit var roomThemeVpAdapter : RoomThemeViewPagerAdapter
    private lateinit var micDecorationVpAdapter : MicDecorationPagerAdapter
    /**
     * Stays -1 until showMicDecorationList runs. It is read only when decoration pages are built,
     * so pages built earlier keep the old seat index.
     */
    private var currentEditSeatIndex = -1

    constructor(context: Context?): this(context, null)

    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        // Registering here lets the view receive list events before it is attached;
        // onAttachedToWindow checks before registering again.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_voice_room_more_func_componet, this, true)
        // This starting list only fills the grid until showMoreFunc replaces it.
        val funcList = arrayListOf(
            FuncItem("房間主題", R.drawable.icon_voice_room_theme),
            FuncItem("音樂", R.drawable.icon_voice_room_music),
            FuncItem("PK", R.drawable.icon_voice_room_pk)
        )
        // A null context throws here.
        funcAdapter = MoreFuncAdapter(context!!, funcList)
        func_recycler_list?.adapter = funcAdapter
        // Four columns, so the owner's four-item list fits in one row.
        func_recycler_list?.layoutManager = GridLayoutManager(context, 4)
        funcAdapter.setOnItemClickListener(onFuncItemClickListener)
        roomThemeVpAdapter = RoomThemeViewPagerAdapter()
        room_theme_viewpager?.adapter = roomThemeVpAdapter
        page_indicator?.setViewPager(room_theme_viewpager)
        micDecorationVpAdapter = MicDecorationPagerAdapter()
        room_mic_decoration_viewpager?.adapter = micDecorationVpAdapter
        page_indicator_mic_decoration?.setViewPager(room_mic_decoration_viewpager)
        tv_close_theme_button?.setOnClickListener {
            // The theme id is reset to 0 before the close event goes out.
            VoiceRoomCore.setRoomThemeId(0)
            EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
        }
        mic_decoration_button_bg?.setOnClickListener {
            VoiceRoomCore.setIsInMicDecorationEditMode(true)
            EventBus.getDefault().post(OpenMicDecorationEditModeEvent())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus rejects a second register call for the same subscriber, and the constructor has
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After this no list events reach the view until it is attached again.
        EventBus.getDefault().unregister(this)
    }

    /**
     * With isOw true the grid gets four items, including the manager entry; otherwise it gets only
     * music. The labels must match the ones in onFuncItemClickListener.
     */
    fun showMoreFunc(isOw: Boolean) {
        val funcList = if (isOw){
            arrayListOf(
                FuncItem("房間主題", R.drawable.icon_voice_room_theme),
                FuncItem("音樂", R.drawable.icon_voice_room_music),
                FuncItem("PK", R.drawable.icon_voice_room_pk),
                FuncItem("管理員", R.drawable.icon_room_manager_list)
            )
        }else {
            arrayListOf(
                FuncItem("音樂", R.drawable.icon_voice_room_music))
        }
        funcAdapter.updateFuncList(funcList)
        func_recycler_list?.visibility = View.VISIBLE
        room_theme_area?.visibility = View.GONE
        room_mic_decoration_list_area?.visibility = View.GONE
    }

    fun showThemeFunc(){
        func_recycler_list?.visibility = View.GONE
        room_theme_area?.visibility = View.VISIBLE
        room_mic_decoration_list_area?.visibility = View.GONE
    }

    fun showMicDecorationList(seatIndex: Int){
        func_recycler_list?.visibility = View.GONE
        room_theme_area?.visibility = View.GONE
        room_mic_decoration_list_area?.visibility = View.VISIBLE
        // The stored index only takes effect the next time onMicDecorationList rebuilds the pages.
        currentEditSeatIndex = seatIndex
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomThemeList(event: VoiceRoomThemeListEvent){
        // Old pages are dropped first so repeated events replace the pages instead of adding to
        // them.
        roomThemeAdapterList.clear()
        roomThemeRecyclerViewList.clear()
        val themeList = event.roomThemeList
        if (!FP.empty(themeList)){
            // This rounds up. For example, 23 themes give (23+9)/10 = 3 pages holding 10, 10 and
            // 3. An empty list gives no pages.
            var count = (themeList.size + 9) / 10    // 共需要 count 頁才能顯示完
            for (i in 0 until count){
                addThemeView(i, themeList)
            }
        }
        // Needed after each rebuild, even one down to zero pages, so the pager drops the old
        // views.
        roomThemeVpAdapter.notifyDataSetChanged()
        // If no room info is cached, the comparison is null == 0, which is false, so the buttons
        // are shown.
        val isOwner = VoiceRoomCore.getCacheRoomInfo()?.themeId == 0
        tv_close_theme_button?.visibility = if (isOwner) View.GONE else View.VISIBLE
        mic_decoration_button_bg?.visibility = if (isOwner) View.GONE else View.VISIBLE
        tv_mic_decoration_button?.visibility = if (isOwner) View.GONE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicDecorationList(event: VoiceRoomMicDecorationListEvent){
        micDecorationAdapterList.clear()
        micDecorationRecyclerViewList.clear()
        val micDecList = event.micDecorationList
        if (!FP.empty(micDecList)){
            var count = (micDecList.size + 9) / 10    // 共需要 count 頁才能顯示完
            for (i in 0 until count){
                addMicDecorationView(i, micDecList)
            }
        }
        micDecorationVpAdapter.notifyDataSetChanged()
    }

    private fun addMicDecorationView(index: Int, micDecInfoList: List<VoiceRoomMicDecDetailInfo>){
        val startIndex = index * 10
        val endIndex = startIndex + 10
        // The end is capped at the list size. Page 2 of 23 items covers 20 until 23.
        val subList = micDecInfoList.subList(startIndex, if (endIndex > micDecInfoList.size) micDecInfoList.size else endIndex)
        val adapter = MicDecorationAdapter(context, subList)
        // Set before the page is shown, using whatever seat index was stored last.
        adapter.setCurrentEditSeatIndex(currentEditSeatIndex)
        val recyclerView = RecyclerView(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        micDecorationAdapterList.add(adapter)
        micDecorationRecyclerViewList.add(recyclerView)
    }

    private fun addThemeView(index: Int, themeInfoList: List<VoiceRoomThemeInfo>) {
        val startIndex = index * 10
        val endIndex = startIndex + 10
        val subList = themeInfoList.subList(startIndex, if (endIndex > themeInfoList.size) themeInfoList.size else endIndex)
        val adapter = RoomThemeAdapter(context, subList)
        val recyclerView = RecyclerView(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        roomThemeAdapterList.add(adapter)
        roomThemeRecyclerViewList.add(recyclerView)
    }

    inner class RoomThemeViewPagerAdapter: PagerAdapter() {
        /**
         * Each page object is the RecyclerView itself, so identity is enough.
         */
        override fun isViewFromObject(view: View, pageItem: Any): Boolean = view === pageItem

        override fun getCount(): Int = FP.size(roomThemeRecyclerViewList)

        override fun destroyItem(container: ViewGroup, position: Int, pageItem: Any) {
            container.removeView(pageItem as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(roomThemeRecyclerViewList[position])
            return roomThemeRecyclerViewList[position]
        }

        /**
         * POSITION_NONE makes the pager throw away and rebuild every page on notifyDataSetChanged.
         * This is needed because each rebuild puts new RecyclerView instances in the list.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    inner class MicDecorationPagerAdapter: PagerAdapter() {
        override fun isViewFromObject(view: View, pageItem: Any): Boolean = view === pageItem

        /**
         * The count comes from the adapter list, while pages come from the RecyclerView list. The
         * two stay the same size because they are filled and cleared together.
         */
        override fun getCount(): Int = FP.size(micDecorationAdapterList)

        override fun destroyItem(container: ViewGroup, position: Int, pageItem: Any) {
            container.removeView(pageItem as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(micDecorationRecyclerViewList[position])
            return micDecorationRecyclerViewList[position]
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomThemeChangeEvent(event: VoiceRoomThemeInfoChangeEvent){
        // A theme change only redraws the existing pages; the pages themselves are not rebuilt.
        roomThemeAdapterList.forEach {
            it.notifyDataSetChanged()
        }
        val isOwner = VoiceRoomCore.getCacheRoomInfo()?.themeId == 0
        tv_close_theme_button?.visibility = if (isOwner) View.GONE else View.VISIBLE
        mic_decoration_button_bg?.visibility = if (isOwner) View.GONE else View.VISIBLE
        tv_mic_decoration_button?.visibility = if (isOwner) View.GONE else View.VISIBLE
    }

    private var onFuncItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // The action is chosen by the item's display label, so renaming a label in
            // showMoreFunc or the constructor without changing it here leaves that button doing
            // nothing.
            val item = funcAdapter.getDatas()[position]
            when (item.funcName) {
                "管理員" -> ActivityUtil.gotoRoomManagerListPage(context)
                "房間主題" -> {
                    showThemeFunc()
                    // The area is shown first, and its pages fill in when the resulting
                    // VoiceRoomThemeListEvent arrives.
                    VoiceRoomCore.queryRoomThemeList()
                }
                "PK" -> {
                    ActivityUtil.gotoStartPkPage(context)
                    // PK also closes the bottom area after opening its page, while music leaves
                    // the area open.
                    EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
                }
                "音樂" -> {
                    ActivityUtil.gotoRoomMusicPage(context)
                }
            }
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            // Returning false leaves long clicks unconsumed.
            return false
        }
    }
}

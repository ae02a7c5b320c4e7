/*
 * Shows mic expressions as ViewPager pages of ten, each a five-column grid, with a circle page
 * indicator. Expression lists arrive over EventBus on the main thread. Each list discards the old
 * pages, builds one RecyclerView and adapter per ten items, and notifies the pager. The pager
 * adapter serves the stored RecyclerViews directly and reports every page as changed, so all pages
 * are rebuilt after each list. The view registers in its constructor, registers again on attach if
 * needed, and unregisters on detach.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicExpressionListEvent
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.widgt.viewpagerindicator.CirclePageIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomMicExpressionComponent : ConstraintLayout
{
    // Kept in step with micExpAdapterList, so index i in both lists is page i; the pager reads
    // only this list.
    private val micExpRecyclerViewList = ArrayList<RecyclerView>()
    private val micExpAdapterList = ArrayList<MicExpressionAdapter>()

    private lateinit var micExpVpAdapter: MicExpressionVPAdapter

    constructor(context: Context?) : this(context, null, 0)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        // Registering here lets lists arrive before the view is attached.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_voice_room_mic_expression_component, this, true)
        micExpVpAdapter = MicExpressionVPAdapter()
        findViewById<ViewPager>(R.id.room_mic_expression_viewpager)?.adapter = micExpVpAdapter
        findViewById<CirclePageIndicator>(R.id.page_indicator)?.setViewPager(findViewById(R.id.room_mic_expression_viewpager))
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The guard avoids registering twice, which EventBus rejects, when the view is first
        // attached after the constructor already registered it.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicExpressionList(event: VoiceRoomMicExpressionListEvent) {
        micExpAdapterList.clear()
        micExpRecyclerViewList.clear()
        val micExpInfoList = event.micExpressionList
        if (!FP.empty(micExpInfoList)) {
            // Rounds up to whole pages: 23 items give (23+9)/10 = 3 pages of 10, 10 and 3.
            for (i in 0 until (micExpInfoList.size + 9)/10) {
                addMicExpView(i, micExpInfoList)
            }
        }
        // Runs even for an empty list, so the pager drops the old pages.
        micExpVpAdapter.notifyDataSetChanged()

    }

    /**
     * 10个表情为一页
     */
    private fun addMicExpView(position: Int, micExpInfoList: List<VoiceRoomMicExpressionInfo>) {
        val start = position * 10
        val end = start + 10
        // The end is clamped to the list size: page 2 of 23 items has start 20 and end 30, so it
        // takes 20 until 23.
        val dataList = micExpInfoList.subList(start, if (end > micExpInfoList.size) micExpInfoList.size else end)
        val adapter = MicExpressionAdapter(context, dataList)
        val recyclerView = RecyclerView(context)
        recyclerView.adapter = adapter
        // With five columns, a full page of ten fills two rows.
        val layoutManager = GridLayoutManager(context, 5)
        recyclerView.layoutManager = layoutManager
        micExpAdapterList.add(adapter)
        micExpRecyclerViewList.add(recyclerView)
    }

    inner class MicExpressionVPAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return FP.size(micExpRecyclerViewList)
        }

        override fun destroyItem(container: ViewGroup, position: Int, pageItem: Any) {
            container.removeView(pageItem as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The same stored instance is added and returned, so isViewFromObject can match the
            // page by equality.
            container.addView(micExpRecyclerViewList[position])
            return micExpRecyclerViewList[position]
        }

        override fun getItemPosition(item: Any): Int {
            // Makes the pager destroy and re-create every page after notifyDataSetChanged, so
            // RecyclerViews from the previous list are not left on screen.
            return POSITION_NONE
        }

        override fun isViewFromObject(view: View, pageItem: Any): Boolean {
            return view == pageItem
        }
    }
}

/*
 * A screen that lists background music in two tabbed pages, a local list and a hot list, and
 * offers a popup entry to the local-music upload page. initView wires the back and more buttons,
 * attaches the pager adapter and links the tab layout to the pager. It then shows the
 * current-track control panel only when BgMusicCore reports a current track. A
 * MusicRightRemoveEvent closes the screen.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.widget.PopupWindow

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.event.MusicRightRemoveEvent
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.PixelUtil

import kotlinx.android.synthetic.main.activity_voice_room_bg_music.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description    背景音乐列表页面
 */
class VoiceRoomBgMusicSelectActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_bg_music)
        initView()
    }

    /**
     * Closes the screen on any such event, whatever its contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicRightRemoveEvent(event: MusicRightRemoveEvent) {
       finish()
    }

    private fun initView() {
        iv_button_back?.setOnClickListener {
            finish()
        }
        iv_more_button?.setOnClickListener {
            showMorePopupWindow()
        }
        vp_music_select?.adapter = BgMusicPageAdapter(supportFragmentManager)
        // setupWithViewPager takes tab titles from the adapter's getPageTitle, so the adapter has
        // to be set first.
        tab_layout?.setupWithViewPager(vp_music_select)
        val currentPlayingMusicInfo = BgMusicCore.getCurrentPlayingMusicInfo()
        // Without a current track the control panel keeps whatever visibility the layout gives it.
        if (currentPlayingMusicInfo != null) {
            current_play_music_control_panel?.show()
            current_play_music_control_panel?.updatePlayStateInfo()
        }
    }

    /**
     * Created on the first tap and reused on later taps.
     */
    private var morePopupWindow: PopupWindow?= null
    private fun showMorePopupWindow() {
        if (morePopupWindow == null){
            morePopupWindow = PopupWindow(this)
            val contentView = LayoutInflater.from(this).inflate(R.layout.layout_uplaod_loca_music,null, false)
            contentView.setOnClickListener {
                morePopupWindow?.dismiss()
                ActivityUtil.gotoUploadLocalMusicPage(this)
            }
            morePopupWindow?.contentView = contentView
            // The 140 by 50 dp size is converted to pixels for the current screen density.
            morePopupWindow?.width = PixelUtil.dp2Px(this,140f)
            morePopupWindow?.height = PixelUtil.dp2Px(this,50f)
            // Outside touch together with focusable lets a tap outside the popup dismiss it.
            morePopupWindow?.isOutsideTouchable = true
            morePopupWindow?.isFocusable = true
        }
        // Shown anchored below the more button each time.
        morePopupWindow?.showAsDropDown(iv_more_button)
    }

    class BgMusicPageAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            when(position){
                // Positions past 1 fall back to the local list, but because getCount returns 2 the
                // pager asks only for 0 and 1.
                0-> return LocalBgMusicListFragment.instance()
                1-> return HotBgMusicLIstFragment.instance()
                else->  return LocalBgMusicListFragment.instance()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when(position){
                // Titles follow the same position order as getItem.
                0-> return "我的音樂"
                1-> return "熱門曲庫"
                else-> return  "我的音樂"
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }
}

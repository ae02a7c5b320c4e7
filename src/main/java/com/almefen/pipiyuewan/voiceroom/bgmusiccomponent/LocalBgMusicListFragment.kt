/*
 * Shows a voice room's locally saved background-music list, keeps it current from EventBus events,
 * and filters it with a T9 search. onViewCreated seeds the adapter from
 * BgMusicCore.getLocalMusicList(true) and wires up pull-to-refresh and the search box. Every later
 * refresh calls the same method but ignores its return value, so new data only arrives through
 * onQueryLocalMusicListResult, which also rebuilds the search index. Playback start and pause
 * events only rewrite the state of each row. Search uses the id map and engine sentences left by
 * the most recent query result.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.duowan.mobile.utils.T9SearchEngine
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.agora.event.AudioMixingPauseEvent
import com.almefen.pipiyuewan.core.agora.event.AudioMixingStartEvent
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState
import com.almefen.pipiyuewan.core.room.event.LocalMusicDeleteSuccessEvent
import com.almefen.pipiyuewan.core.room.event.MusicAddToLocalSuccessEvent
import com.almefen.pipiyuewan.core.room.event.QueryLocalMusicListResultEvent
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.util.FP

import kotlinx.android.synthetic.main.fragment_local_bg_music.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocalBgMusicListFragment : UmengBaseFragment() {
    companion object {
        @JvmStatic
        fun instance(): LocalBgMusicListFragment {
            return LocalBgMusicListFragment()
        }
    }


    /**
     * Set in onViewCreated; refreshLocalData dereferences it with !!, so it needs the view to have
     * been created before a playback event arrives.
     */
    private var localMusicAdapter: BgMusicListAdapter? = null

    // musicId -> music info, used to map T9 search results back to songs
    private val musicListTemp = SparseArrayCompat<VoiceRoomBgMusicInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_local_bg_music, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipe_layout.isNestedScrollingEnabled = true
        // The spinner switched on here is switched off only in onQueryLocalMusicListResult, so it
        // keeps spinning until a query result event is delivered.
        swipe_layout.setOnRefreshListener {
            setRefreshing(true)
            refreshLocalMusic()
        }
        // The spinner scales in while moving from 90 px above the top to 100 px below it.
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)
        val context = this.context!!
        // The list returned here is shown at once, and later lists replace it through setData.
        localMusicAdapter = BgMusicListAdapter(context, BgMusicCore.getLocalMusicList(true))
        local_music_list?.adapter = localMusicAdapter
        local_music_list?.layoutManager = LinearLayoutManager(context)

        // Every text change, including clearing the box, runs searchMusic.
        et_local_music_search_content?.addTextChangedListener(searchTextChangeListener)

    }

    private fun setRefreshing(isRefresh: Boolean) {
        // Synthetic view lookups return null when no view is attached, so callbacks that arrive
        // late do nothing here.
        if (swipe_layout != null) {
            swipe_layout.isRefreshing = isRefresh
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingPauseEvent(event: AudioMixingPauseEvent) {
        refreshLocalData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingStartEvent(event: AudioMixingStartEvent) {
        refreshLocalData()
    }

    /**
     * Re-derives the state of every row. A row becomes STATE_PLAYING only if BgMusicCore reports
     * it as playing and mixing is not paused; every other row is reset to
     * STATE_DOWNLOADED_READY_TO_PLAY. For example, after a pause event the song that was playing
     * also drops to ready-to-play.
     */
    private fun refreshLocalData() {
        localMusicAdapter!!.datas.forEach {
            it.musicState = if (BgMusicCore.isMusicPlaying(it) && !AgoraChannelCore.isPauseAudioMixing()) {
                VoiceRoomBgMusicState.STATE_PLAYING
            } else {
                VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
            }
        }
        localMusicAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryLocalMusicListResult(event: QueryLocalMusicListResultEvent) {
        Log.i("LocalMusicList", "songListSize = ${event.musicList?.size}")
        setRefreshing(false)
        // An empty result hides the list and shows the empty view but leaves the old rows in the
        // adapter. The index is still rebuilt, so a search then finds nothing.
        updateEmptyView(FP.empty(event.musicList))
        updateSearchIndex(event.musicList)
        if (!FP.empty(event.musicList)) {
            localMusicAdapter?.setData(event.musicList!!)
            localMusicAdapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicAddToLocalSuccess(event: MusicAddToLocalSuccessEvent) {
        refreshLocalMusic()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalMusicDeleteSuccess(event: LocalMusicDeleteSuccessEvent) {
        refreshLocalMusic()
    }

    private fun refreshLocalMusic() {
        BgMusicCore.getLocalMusicList(true)
    }

    private fun updateEmptyView(isEmpty: Boolean) {
        swipe_layout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        local_music_empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }


    private fun updateSearchIndex(songList: List<VoiceRoomBgMusicInfo>?) {
        // create runs on every rebuild, before the old sentences are dropped. Each song is indexed
        // twice, by author and by title, under its musicId, so either text leads back to the same
        // entry in musicListTemp.
        T9SearchEngine.getInstance().create(context)
        T9SearchEngine.getInstance().removeAllSentences()
        musicListTemp.clear()
        if (!FP.empty(songList)) {
            songList?.forEach {
                musicListTemp.append(it.musicId.toInt(), it)
                T9SearchEngine.getInstance().addSentence(it.musicAuthorName, 1024, it.musicId.toInt())
                T9SearchEngine.getInstance().addSentence(it.musicName, 1024, it.musicId.toInt())
            }
        }
    }

    private val searchTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            searchMusic(s.toString())
        }
    }

    private fun searchMusic(searchContent: String) {
        // Clearing the query hides the no-match view and requests the full list again. The list
        // container becomes visible again when that result runs updateEmptyView.
        if (FP.empty(searchContent)) {
            local_music_search_empty_view?.visibility = View.GONE
            refreshLocalMusic()
            return
        }
        // The engine returns music ids. Ids with no entry in musicListTemp are skipped, and the
        // rest keep the engine's order.
        val result = T9SearchEngine.getInstance().search(searchContent, 3)
        val filteredList = mutableListOf<VoiceRoomBgMusicInfo>()
        result.forEach {
            musicListTemp.get(it)?.let {
                filteredList.add(it)
            }
        }

        // Search results bypass the query event, so the refresh spinner and local_music_empty_view
        // are left as they were.
        updateSearchEmptyView(FP.empty(filteredList))

        localMusicAdapter?.setData(filteredList)
        localMusicAdapter?.notifyDataSetChanged()
    }

    /**
     * This shares swipe_layout visibility with updateEmptyView, so whichever ran last decides
     * whether the list is shown.
     */
    private fun updateSearchEmptyView(isEmpty: Boolean) {
        swipe_layout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        local_music_search_empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

}

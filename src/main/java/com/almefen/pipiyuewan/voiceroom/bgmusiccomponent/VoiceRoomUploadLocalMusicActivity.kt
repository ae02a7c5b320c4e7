/*
 * Shows the songs stored on the device and lets the user filter them from a search box. onCreate
 * wires the views and then starts refreshLocalMusic, which reads the songs on the io scheduler and
 * handles the result on the main thread; pull-to-refresh runs the same load again. Each load
 * rebuilds two shared pieces of state: the T9SearchEngine singleton, which indexes singer and
 * title tagged with musicId, and musicListTemp, which maps musicId back to the song. Typing sends
 * the text to searchMusic, which resolves the ids the engine returns through musicListTemp and
 * puts the matches in the adapter. The engine is emptied in onDestroy, and a MusicRightRemoveEvent
 * closes the screen.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.os.Bundle
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.duowan.mobile.utils.T9SearchEngine
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.core.room.event.MusicRightRemoveEvent
import com.almefen.pipiyuewan.util.FP

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_voice_room_upload_local_music.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomUploadLocalMusicActivity : UmengBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_upload_local_music)
        initView()
        // The first load must follow initView, because its result is written into the adapter that
        // initView creates.
        refreshLocalMusic()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicRightRemoveEvent(event: MusicRightRemoveEvent) {
        // Delivered on the main thread because of the annotation, so finishing here is done on the
        // UI thread.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The engine is a process-wide singleton, so this screen's sentences would remain in it
        // unless they are removed here.
        T9SearchEngine.getInstance().removeAllSentences()
    }

    /**
     * Stays null until initView runs. Its data is replaced by every load and every search.
     */
    private var localMusicAdapter: LocalMusicListAdapter? = null

    private fun initView() {
        iv_button_back?.setOnClickListener {
            finish()
        }
        swipe_layout.isNestedScrollingEnabled = true

        swipe_layout.setOnRefreshListener {
            // Keeps the spinner shown until the load reports success or failure.
            setRefreshing(true)
            refreshLocalMusic()
        }
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(com.almefen.pipiyuewan.R.color.select_color)
        local_music_list?.setHasFixedSize(true)
        // Starts with an empty list and is filled when the first asynchronous load finishes.
        localMusicAdapter = LocalMusicListAdapter(this, emptyList())
        local_music_list?.adapter = localMusicAdapter
        local_music_list?.layoutManager = LinearLayoutManager(this)
        // Every text change runs a new search on the main thread.
        et_local_music_search_content?.addTextChangedListener(searchTextChangeListener)
    }

    private fun setRefreshing(refreshing: Boolean) {
        if (swipe_layout != null) {
            swipe_layout.isRefreshing = refreshing
        }
    }

    private fun refreshLocalMusic() {
        // Reads the songs on the io scheduler and delivers the list on the main thread, where all
        // view updates happen. On error only the spinner is stopped, so the earlier list and index
        // stay as they were.
        addDisposable(Observable.create(ObservableOnSubscribe<List<LocalMusicUtils.Song>> {
            it.onNext(LocalMusicUtils.getMusicData(this))
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.i("LocalMusicList", "songListSize = ${it.size}")
                    updateEmptyView(FP.empty(it))
                    setRefreshing(false)
                    // The index is rebuilt before the adapter receives the full list, so later
                    // searches resolve against the same songs that are displayed.
                    updateSearchIndex(it)
                    localMusicAdapter?.setData(it)
                    localMusicAdapter?.notifyDataSetChanged()
                }, {
                    setRefreshing(false)
                }))
    }

    /**
     * Keyed by musicId converted to Int, which is the same tag passed to the engine, so the ids a
     * search returns can be turned back into songs.
     */
    private val musicListTemp = SparseArrayCompat<LocalMusicUtils.Song>()

    /**
     * The full song list of the last load, shown again when the search box is cleared.
     */
    private var allSongs: List<LocalMusicUtils.Song> = emptyList()


    private val searchTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            searchMusic("$s")
        }
    }

    private fun updateSearchIndex(songList: List<LocalMusicUtils.Song>) {
        // Called on every refresh, before the old sentences and id map are cleared.
        T9SearchEngine.getInstance().create(this)
        T9SearchEngine.getInstance().removeAllSentences()
        musicListTemp.clear()
        allSongs = songList
        if (!FP.empty(songList)) {
            for (song in songList) {
                //添加 sentence 为需要搜索的字符串, 标签为 musicId
                musicListTemp.append(song.musicId.toInt(), song)
                // Singer and title are indexed under the same tag, so a match on either one leads
                // back to the same song.
                T9SearchEngine.getInstance().addSentence(song.singer, 1024, song.musicId.toInt())
                T9SearchEngine.getInstance().addSentence(song.song, 1024, song.musicId.toInt())
            }
        }
    }

    private fun updateEmptyView(isEmpty: Boolean) {
        swipe_layout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        local_music_empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun searchMusic(searchContent: String) {
        if (searchContent.isEmpty()) {
            local_music_search_empty_view?.visibility = View.GONE
            updateEmptyView(FP.empty(allSongs))
            localMusicAdapter?.setData(allSongs)
            localMusicAdapter?.notifyDataSetChanged()
            return
        }
        // The result is a list of the tags added in updateSearchIndex.
        var musicIDs = T9SearchEngine.getInstance().search(searchContent, 3)

        var musics = ArrayList<LocalMusicUtils.Song>()

        for (id in musicIDs) {
            val song = musicListTemp[id]
            // Ids with no entry in musicListTemp are skipped instead of producing null rows.
            if (song != null) {
                musics.add(song)
            }
        }
        // Changes only swipe_layout and the search-empty view; local_music_empty_view is set only
        // by updateEmptyView.
        updateSearchEmptyView(FP.empty(musics))
        // Replaces the shown list with the matches. The full song list is set again by
        // refreshLocalMusic or when the search box is cleared.
        localMusicAdapter?.setData(musics)
        localMusicAdapter?.notifyDataSetChanged()
    }

    private fun updateSearchEmptyView(isEmpty: Boolean) {
        swipe_layout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        local_music_search_empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}

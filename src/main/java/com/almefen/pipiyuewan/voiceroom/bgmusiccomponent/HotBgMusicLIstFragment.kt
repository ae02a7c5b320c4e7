/*
 * The "熱門曲庫" tab of the background-music page: the server's songs (MusicService through
 * BgMusicCore.queryHotMusicList), searched by the text typed (an empty box lists the hot songs);
 * each row's op button downloads the song into "my music" and then plays it. Loading more asks
 * the next page; pulling down reloads the first.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.remote.ResultCallback
import com.almefen.pipiyuewan.util.CommonToast
import kotlinx.android.synthetic.main.fragment_hot_bg_music.*

class HotBgMusicLIstFragment : UmengBaseFragment() {
    // Factory for the tab; it takes no arguments, so the first load always starts with an empty
    // search text.
    companion object {
        @JvmStatic
        fun instance(): HotBgMusicLIstFragment {
            return HotBgMusicLIstFragment()
        }
    }

    private var hotMusicAdapter: BgMusicListAdapter? = null
    // Search text sent with every request, including pull-down reloads and load-more; it changes
    // only when the keyboard's search action is pressed.
    private var keyWord = ""
    // Last page that loaded successfully, so a failed load-more leaves it unchanged and the next
    // trigger asks the same page again (after page 2, a failed page 3 keeps 2 and retries 3).
    private var pageNum = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hot_bg_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hotMusicAdapter = BgMusicListAdapter(requireContext(), ArrayList())
        hotMusicAdapter?.setLoadMoreListener { _, _ -> load(pageNum + 1) }
        hot_music_list?.adapter = hotMusicAdapter
        hot_music_list?.layoutManager = LinearLayoutManager(context)
        swipe_layout?.setOnRefreshListener { load(1) }
        // Returning false leaves the search action unconsumed, so the keyboard's own handling
        // still runs after the new first page is asked.
        et_hot_music_search_content?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWord = v.text.toString().trim()
                load(1)
            }
            false
        }
        load(1)
    }

    private fun load(page: Int) {
        BgMusicCore.queryHotMusicList(keyWord, page, object : ResultCallback<List<VoiceRoomBgMusicInfo>> {
            override fun onSuccess(result: List<VoiceRoomBgMusicInfo>) {
                swipe_layout?.isRefreshing = false
                // Page 1 replaces the list (new search or reload); a later page is appended, and
                // an empty later page marks the end instead of adding rows.
                if (page == 1) {
                    hotMusicAdapter?.setData(result)
                } else if (result.isEmpty()) {
                    hotMusicAdapter?.showNoMore()
                } else {
                    hotMusicAdapter?.addData(result)
                }
                hotMusicAdapter?.notifyDataSetChanged()
                pageNum = page
                // The empty view follows the adapter's whole list after the update, so it shows
                // when page 1 came back empty.
                hot_music_empty_view?.visibility = if (hotMusicAdapter?.datas.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFail(e: Exception?) {
                swipe_layout?.isRefreshing = false
                // Falls back to the fixed text when there is no exception or it has no message.
                CommonToast.show(e?.message ?: "服務器異常，請稍後再試")
            }
        })
    }
}

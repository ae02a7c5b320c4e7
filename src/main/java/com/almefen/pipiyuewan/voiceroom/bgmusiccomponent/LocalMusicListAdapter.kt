/*
 * Lists LocalMusicUtils.Song entries and turns a tapped row into a background-music entry saved
 * through BgMusicCore. bindCustomViewHolder hands each row's song to its LocalMusicViewHolder,
 * which shows the title, singer and album, and formatted duration, and keeps the song in a field.
 * The click listener is set once when the holder is built and reads that field. A tap therefore
 * uses whatever song was bound last, and does nothing before the first bind.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState
import com.almefen.pipiyuewan.util.CommonToast

/**
 * 背景音乐 本地音乐列表Adapter
 */
class LocalMusicListAdapter(context: Context, data: List<LocalMusicUtils.Song>) :
    AbstractListAdapter<LocalMusicUtils.Song>(context, data) {

    override fun createCustomViewHolder(viewGroup: ViewGroup?): LocalMusicViewHolder {
        return LocalMusicViewHolder(
            LayoutInflater.from(viewGroup?.context)
                .inflate(R.layout.item_local_music, viewGroup, false)
        )
    }

    class LocalMusicViewHolder(itemView: View) :
        AbstractListAdapter.ItemViewHolder<LocalMusicUtils.Song>(itemView) {

        /**
         * Replaced on every updateView; null until the holder is first bound.
         */
        private var song: LocalMusicUtils.Song? = null

        init {
            itemView.setOnClickListener {
                addMusic()
            }
        }

        /**
         * A null song blanks the title, passes nulls into the singer/album format string, and
         * shows the formatted time for 0.
         */
        @SuppressLint("SetTextI18n")
        fun updateView(song: LocalMusicUtils.Song?) {
            this.song = song
            rootView?.findViewById<TextView>(R.id.tv_bg_music_title)?.text = song?.song
            rootView?.findViewById<TextView>(R.id.tv_bg_music_author_album)?.text =
                rootView?.context?.resources?.getString(
                    R.string.local_music_singer_album,
                    song?.singer,
                    song?.album
                )
            rootView?.findViewById<TextView>(R.id.tv_bg_music_duration)?.text = LocalMusicUtils.formatTime(song?.duration
                ?: 0)
        }

        /**
         * Builds the saved entry from the song: its size formatted for display, the current user's
         * nick (null when there is no user), one timestamp used for both time fields, the local
         * path, an empty string, and the ready-to-play state. The success toast is shown right
         * after saveMusic returns, whatever that call did.
         */
        private fun addMusic() {
            song?.let {
                var currentTime = System.currentTimeMillis()
                BgMusicCore.saveMusic(
                    VoiceRoomBgMusicInfo(
                        it.musicId,
                        it.song,
                        LocalMusicUtils.formatSize(it.size),
                        it.singer,
                        UserInfoManager.getInstance().user?.nick,
                        currentTime,
                        currentTime,
                        it.path,
                        "",
                        VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
                    )
                )
                CommonToast.show("添加成功")
            }
        }


    }

    /**
     * createCustomViewHolder always builds a LocalMusicViewHolder, so this check passes for every
     * holder this adapter creates.
     */
    override fun bindCustomViewHolder(holder: AbstractListAdapter.ItemViewHolder<LocalMusicUtils.Song>?, position: Int) {
        if (holder is LocalMusicViewHolder) {
            holder.updateView(list[position])
        }
    }

}

/*
 * Binds each background-music entry to one row of the list and lets a long press on the row delete
 * that entry. The adapter inflates one row layout per holder. On every bind it passes the entry at
 * that position to BgMusicViewHolder.updateView. That method fills the playing marker, title,
 * size-author line, colored uploader line and operation button. It also installs a long-press
 * listener that opens a confirmation dialog, which calls BgMusicCore.deleteMusic.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo

class BgMusicListAdapter(context: Context, data: List<VoiceRoomBgMusicInfo>) :
    AbstractListAdapter<VoiceRoomBgMusicInfo>(context, data) {

    class BgMusicViewHolder(itemView: View) : AbstractListAdapter.ItemViewHolder<VoiceRoomBgMusicInfo>(itemView) {

        @SuppressLint("SetTextI18n")
        fun updateView(musicInfo: VoiceRoomBgMusicInfo?) {
            itemView.apply {
                // A null entry throws at this first !!, before any view of the row is changed, so
                // the lines below can take musicInfo as non-null.
                findViewById<View>(R.id.v_music_playing_state)?.visibility =
                    if (BgMusicCore.isMusicPlaying(musicInfo!!)) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_bg_music_title)?.text = musicInfo!!.musicName
                findViewById<TextView>(R.id.tv_bg_music_size_author)?.text =
                    "${musicInfo!!.musicSize}-${musicInfo.musicAuthorName}"
                //部分文字颜色设置
                val uploadUserName = musicInfo!!.musicUploaderName ?: "未知用戶"
                // Only the uploader name is colored. The span starts where the name begins after
                // the fixed four-character prefix and runs to the end, so for "Amy" it covers
                // indices 4 to 7. When no uploader name is set, the fallback name is the part
                // colored.
                SpannableStringBuilder("上傳人:$uploadUserName").apply {
                    setSpan(
                        ForegroundColorSpan(Color.parseColor("#77ABFF")),
                        this.indexOf(uploadUserName),
                        this.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_bg_music_upload_user_name)?.text = this
                }

                findViewById<MusicOpButton>(R.id.music_op_button)?.setMusicInfo(musicInfo)

                // 增加长按删除本地音乐功能
                setOnLongClickListener { v ->
                    if (musicInfo != null) {
                        // The listener is replaced on every bind, so a reused row always captures
                        // the entry it is currently showing.
                        showDeleteMusicAlertDialog(v.context, musicInfo)
                    }
                    // Returning true consumes the long press so it is not also handled as a click.
                    true
                }
            }
        }


        private fun showDeleteMusicAlertDialog(context: Context, musicInfo: VoiceRoomBgMusicInfo) {
            // Cancel, back and tapping outside only dismiss the dialog or log; the entry is
            // removed only through the confirm button.
            AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage("確定刪除本地音樂麼？")
                .setNegativeButton("取消") { dialog, which ->
                    Log.i("DeleteMusic", "onCancel")
                }
                .setPositiveButton("確定") { dialog, which ->
                    Log.i("DeleteMusic", "confirm musicInfo=$musicInfo")
                    BgMusicCore.deleteMusic(musicInfo)
                }
                .create()
                .show()
        }
    }

    override fun createCustomViewHolder(parent: ViewGroup?): BgMusicViewHolder {
        // Passing false keeps the row unattached while still giving it the parent's layout params;
        // the list attaches it itself.
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_bg_music, parent, false)
            .let { BgMusicViewHolder(it) }
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<VoiceRoomBgMusicInfo>?, position: Int) {
        // Holders of any other type are left as they are.
        if (holder is BgMusicViewHolder) {
            holder.updateView(list[position])
        }
    }

}

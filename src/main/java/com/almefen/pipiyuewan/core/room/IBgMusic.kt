package com.almefen.pipiyuewan.core.room

import com.almefen.pipiyuewan.core.room.bean.MusicPlayMode
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.remote.ResultCallback

/**
 * Background music for a voice room: online search, a saved per-user list, playback with a play
 * mode, and downloads. Results of queryHotMusicList arrive through the callback; getLocalMusicList
 * returns its list directly, and forceUpdate asks for a refresh instead of the cached copy.
 */
interface IBgMusic {
    /**
     * [queryHotMusicList] 获取热门（在线）音乐列表
     */
    fun queryHotMusicList(keyWord: String, pageNum: Int, callback: ResultCallback<List<VoiceRoomBgMusicInfo>>)

    /**
     * 直接搜索音乐
     *
     * @param content 搜索的关键字
     */
    fun searchBgMusic(content: String)

    /**
     * 获取保存的音乐列表（当前用户的）
     *
     * @param forceUpdate 是否是强制更新
     */
    fun getLocalMusicList(forceUpdate: Boolean): List<VoiceRoomBgMusicInfo>

    /**
     * 通过本地id从本地缓存的音乐列表中获取指定id音乐信息
     *
     * @return 返回该id对应的音乐信息，没有则返回null
     */
    fun getLocalMusicInfo(musicId: Long): VoiceRoomBgMusicInfo?

    /**
     * 获取当前播放的音乐信息
     *
     * @return 当前播放的音乐信息，如果没有播放则返回null
     */
    fun getCurrentPlayingMusicInfo(): VoiceRoomBgMusicInfo?

    /**
     * 判断指定的音乐是否正在播放
     */
    fun isMusicPlaying(musicInfo: VoiceRoomBgMusicInfo): Boolean

    /**
     * 音乐播放模式选择。如：单曲循环
     * 获取音乐播放模式
     */
    var musicPlayMode: MusicPlayMode

    /**
     * 开始播放指定的音乐
     *
     * @param musicInfo 要播放的音乐详情
     */
    fun playMusic(musicInfo: VoiceRoomBgMusicInfo)

    /**
     * 停止播放音乐
     */
    fun stopPlayMusic()

    /**
     * [playNextMusic] 播放下一首
     */
    fun playNextMusic(): VoiceRoomBgMusicInfo?

    /**
     * 开始下载音乐
     *
     * @param musicInfo 要下载的音乐信息
     */
    fun startDownloadMusic(musicInfo: VoiceRoomBgMusicInfo)

    /**
     * 保存指定的音乐
     *
     * @param musicInfo 要保存的音乐
     */
    fun saveMusic(musicInfo: VoiceRoomBgMusicInfo)

    /**
     * 从本地列表中删除音乐
     *
     * @param musicInfo 要删除的音乐信息
     */
    fun deleteMusic(musicInfo: VoiceRoomBgMusicInfo)

    /**
     * 判断指定的音乐是否已经保存在本地列表中
     */
    fun isInLocalMusicList(musicInfo: VoiceRoomBgMusicInfo): Boolean
}

/*
 * Manages background music for a voice room. It fetches a remote hot-music list, downloads tracks
 * into app storage, records them in a per-user Room database, and plays them through
 * AgoraChannelCore's audio mixing. cacheLocalMusicList is the shared state that search results,
 * track lookup and next-track selection all read, and only loadLocalMusicList fills it, so a list
 * load must finish before those lookups find anything. Results of background work are announced on
 * EventBus rather than returned. The object also listens on the bus, so the end of each mixed
 * track feeds back into playNextMusic.
 */
package com.almefen.pipiyuewan.core.room

import android.annotation.SuppressLint
import android.arch.persistence.room.Room
import android.os.Environment
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.app.VactorApplication
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.agora.event.AudioMixingStopEvent
import com.almefen.pipiyuewan.core.room.bean.MusicPlayMode
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState
import com.almefen.pipiyuewan.core.room.db.LocalMusicDataBase
import com.almefen.pipiyuewan.core.room.db.manager.LocalMusicDbManager
import com.almefen.pipiyuewan.core.room.event.CurrentPlayingMusicChangeEvent
import com.almefen.pipiyuewan.core.room.event.MusicDownloadCompletedEvent
import com.almefen.pipiyuewan.core.room.event.LocalMusicDeleteSuccessEvent
import com.almefen.pipiyuewan.core.room.event.MusicAddToLocalSuccessEvent
import com.almefen.pipiyuewan.core.room.event.MusicDownloadProgressEvent
import com.almefen.pipiyuewan.core.room.event.QueryLocalMusicListResultEvent
import com.almefen.pipiyuewan.remote.MusicService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.ResultCallback
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.LocalMusicUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Disposables returned by every subscribe call are dropped, so the save, delete and load
 * pipelines cannot be cancelled from here and run until they finish or fail.
 */
@SuppressLint("CheckResult")
object BgMusicCore : IBgMusic {

    private const val TAG = "BgMusicCore"
    /**
     * The track last handed to audio mixing, or null after stopPlayMusic. playMusic and
     * stopPlayMusic switch its musicState between PLAYING and READY_TO_PLAY, and isMusicPlaying
     * compares against it.
     */
    private var currentPlayingMusic: VoiceRoomBgMusicInfo? = null
    /**
     * Index into cacheLocalMusicList of the last track started; only updated when the played track
     * is found in the cache; playNextMusic takes the playing track's index in the current list.
     */
    private var currentPlayMusicIndex = 0
    /**
     * Read only by playNextMusic: DEFAULT steps through the cache and wraps around, RANDOM picks
     * any cached index, and CIRCLE replays the current track.
     */
    override var musicPlayMode: MusicPlayMode = MusicPlayMode.DEFAULT
    /**
     * The manager is built under the lock in initMusicDataBase on io threads but read without a
     * lock, so volatile makes the built instance visible to other threads.
     */
    @Volatile
    private var localBgMusicDbManager: LocalMusicDbManager? = null
    /**
     * Replaced whole on the main thread by loadLocalMusicList. saveMusic and deleteMusic do not
     * touch it, so it stays stale until the next reload.
     */
    private var cacheLocalMusicList: List<VoiceRoomBgMusicInfo>? = null

    /**
     * Registering here, on first access to the object, is what lets onAudioMixingStopedEvent
     * receive stop events at all.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun searchBgMusic(content: String) {
    }

    // Without a usable cache, loading runs asynchronously and the result is posted as QueryLocalMusicListResultEvent
    override fun getLocalMusicList(forceUpdate: Boolean): List<VoiceRoomBgMusicInfo> {
        return if (FP.empty(cacheLocalMusicList) || forceUpdate) {
            loadLocalMusicList()
            emptyList()
        } else {
            cacheLocalMusicList!!
        }
    }

    override fun queryHotMusicList(keyWord: String, pageNum: Int, callback: ResultCallback<List<VoiceRoomBgMusicInfo>>) {
        // The request carries the current room id along with the keyword and page number.
        MusicService.queryHotMusicList(keyWord, VoiceRoomCore.getCurrentRoomId(), pageNum, object : RestRequestCallback {

            override fun onFailure(e: IOException?) {
                callback.onFail(e)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                val status = responseBody?.getIntValue("code")
                // A null body gives a null status, so both a missing body and any code other than
                // 200 take the failure branch, using "desc" as the exception message.
                if (status != null && status == 200) {
                    val result = ArrayList<VoiceRoomBgMusicInfo>()
                    val jsonData = responseBody!!.getJSONObject("data")
                    val jsonMusicList = jsonData.getJSONArray("musicList")
                    val loopSize = jsonMusicList.size

                    for (i in 0 until loopSize) {
                        val musicInfo = jsonMusicList.getJSONObject(i)
                        val musicId = musicInfo.getLong("id")
                        val musicName = musicInfo.getString("title")
                        val musicSize = LocalMusicUtils.formatSize(musicInfo.getLongValue("size"))
                        val musicSinger = musicInfo.getString("author")
                        val userInfo = musicInfo.getJSONObject("user")
                        val musicSender = userInfo.getString("nick")
                        val musicSendTime = musicInfo.getLongValue("createTime")
                        val downloadUrl = musicInfo.getString("url")
                        // Entries start with download time 0, an empty file path and NOT_DOWNLOAD;
                        // the checks below can then upgrade them.
                        val remoteMusicInfo = VoiceRoomBgMusicInfo(musicId, musicName, musicSize, musicSinger, musicSender,
                                musicSendTime, 0L, "", downloadUrl, VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD)
                        // Membership uses the list's equality check on VoiceRoomBgMusicInfo, but
                        // the file path is copied from the cached entry with the same musicId.
                        if (isInLocalMusicList(remoteMusicInfo)) {
                            val localMusicInfo = getLocalMusicInfo(remoteMusicInfo.musicId)
                            remoteMusicInfo.musicFilePath = localMusicInfo?.musicFilePath
                            remoteMusicInfo.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
                        }
                        // This check runs after the local one, so PLAYING overrides
                        // DOWNLOADED_READY_TO_PLAY for the track now being mixed.
                        if (isMusicPlaying(remoteMusicInfo)) {
                            remoteMusicInfo.musicState = VoiceRoomBgMusicState.STATE_PLAYING
                        }
                        result.add(remoteMusicInfo)
                    }
                    callback.onSuccess(result)
                } else {
                    val desc = responseBody?.getString("desc")
                    callback.onFail(IllegalStateException(desc))
                }
            }
        })
    }

    override fun saveMusic(musicInfo: VoiceRoomBgMusicInfo) {
        // The database write runs on an io thread, and the success event is posted from that
        // thread once the write returns.
        val saveObservable = Observable.just(musicInfo)
        saveObservable.observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    if (localBgMusicDbManager == null) {
                        initMusicDataBase()
                    }
                    localBgMusicDbManager?.saveMusic(musicInfo)
                    // An exception thrown by the write is routed by RxJava to the error consumer,
                    // so this event is skipped and only a log line remains.
                    EventBus.getDefault().post(MusicAddToLocalSuccessEvent())
                }, Consumer {
                    Log.e(TAG, "saveMusic error", it)
                })
    }

    override fun deleteMusic(musicInfo: VoiceRoomBgMusicInfo) {
        val deleteObservable = Observable.just(musicInfo)
        deleteObservable.observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    if (localBgMusicDbManager == null) {
                        initMusicDataBase()
                    }
                    localBgMusicDbManager?.deleteMusic(musicInfo)
                    // Posted after the row is removed; the cached list still holds the track until
                    // it is reloaded.
                    EventBus.getDefault().post(LocalMusicDeleteSuccessEvent())
                }, Consumer {
                    Log.e(TAG, "deleteMusic error", it)
                })
    }

    override fun startDownloadMusic(musicInfo: VoiceRoomBgMusicInfo) {
        val context = VactorApplication.getInstance().applicationContext
        // This is the app-specific external Music directory; when it is unavailable the download
        // is abandoned with only a log line.
        val fileStorePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath
        if (FP.empty(fileStorePath)) {
            Log.e(TAG, "startDownloadMusic get fileStorePath error")
            return
        }
        val musicUrl = musicInfo.musicDownloadUrl
        // The file name keeps its leading slash: a URL ending in "/a/song.mp3" yields "/song.mp3",
        // so the target becomes "<music dir>/vactor/bgmusic/song.mp3".
        val musicFileName = musicUrl.substring(musicUrl.lastIndexOf("/"))
        val musicAbsolutePath = fileStorePath + "/vactor/bgmusic" + musicFileName
        FileDownloader.setup(context)

        // Progress callbacks are throttled to at most one every 200 ms.
        FileDownloader.getImpl().create(musicUrl)
                .setPath(musicAbsolutePath)
                .setCallbackProgressMinInterval(200)
                .setListener(object : FileDownloadListener() {

                    override fun warn(task: BaseDownloadTask?) {
                        Log.i(TAG, "DownloadMusic warn")
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        Log.i(TAG, "DownloadMusic completed")
                        // The caller's own instance is mutated, so any list holding that object
                        // sees the new state and path.
                        musicInfo.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
                        musicInfo.musicFilePath = musicAbsolutePath
                        musicInfo.musicDownloadTime = System.currentTimeMillis()
                        saveMusic(musicInfo)
                        // saveMusic is asynchronous, so this event can reach listeners before the
                        // database row exists.
                        EventBus.getDefault().post(MusicDownloadCompletedEvent(musicInfo.musicId))
                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.i(TAG, "DownloadMusic pending")
                    }

                    // Failures only log: the track keeps its earlier state and no event is posted.
                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        Log.i(TAG, "DownloadMusic error")
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.i(TAG, "DownloadMusic progress: soFarBytes=$soFarBytes, totalBytes=$totalBytes")
                        // This is a percentage despite its name; for example, 512000 of 2048000
                        // bytes gives 25.
                        val speed = (soFarBytes.toFloat() / totalBytes.toFloat() * 100).toInt()
                        EventBus.getDefault().post(MusicDownloadProgressEvent(musicInfo.musicId, speed))
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        Log.i(TAG, "DownloadMusic paused")
                    }
                })
                .start()
    }

    override fun isInLocalMusicList(musicInfo: VoiceRoomBgMusicInfo): Boolean {
        // Returns false while the cache has not been loaded.
        return cacheLocalMusicList?.contains(musicInfo) ?: false
    }

    override fun playMusic(musicInfo: VoiceRoomBgMusicInfo) {
        // The previous track goes back to ready before the new one is marked, so the old object no
        // longer shows as playing.
        currentPlayingMusic?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        currentPlayingMusic = musicInfo
        currentPlayingMusic?.musicState = VoiceRoomBgMusicState.STATE_PLAYING
        // Listeners are told of the change before mixing is asked to start; musicFilePath is
        // passed on unchanged.
        EventBus.getDefault().post(CurrentPlayingMusicChangeEvent(currentPlayingMusic))
        AgoraChannelCore.startAudioMixing(musicInfo.musicFilePath, false, false, 1)
        // The loop does not break, so if musicIds repeat, the last match sets the index; a track
        // not in the cache leaves the index unchanged.
        cacheLocalMusicList?.let {
            it.forEachIndexed { index, bgMusicInfo ->
                if (bgMusicInfo.musicId == musicInfo.musicId) {
                    currentPlayMusicIndex = index
                }
            }
        }
    }

    override fun isMusicPlaying(musicInfo: VoiceRoomBgMusicInfo): Boolean {
        val musicId = musicInfo.musicId
        // The match is by musicId alone, so a different object for the same track also counts as
        // playing.
        return currentPlayingMusic != null && musicId == currentPlayingMusic?.musicId
    }

    override fun stopPlayMusic() {
        // currentPlayingMusic is cleared before mixing stops, and this order is what makes the
        // resulting stop event start nothing.
        currentPlayingMusic?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        currentPlayingMusic = null
        EventBus.getDefault().post(CurrentPlayingMusicChangeEvent(currentPlayingMusic))
        AgoraChannelCore.stopAudioMixing()
    }

    override fun getLocalMusicInfo(musicId: Long): VoiceRoomBgMusicInfo? {
        // Linear scan that returns the first entry with this id, or null when the cache is empty
        // or not loaded.
        if (!FP.empty(cacheLocalMusicList)) {
            cacheLocalMusicList!!.forEach {
                if (it.musicId == musicId) {
                    return it
                }
            }
        }

        return null
    }

    override fun getCurrentPlayingMusicInfo(): VoiceRoomBgMusicInfo? {
        return currentPlayingMusic
    }

    /**
     * Delivered on the main thread; each time a track ends, the next track is chosen by the
     * current play mode, giving continuous playback. A track stopped by stopPlayMusic plays no next.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingStopedEvent(audioMixingStopEvent: AudioMixingStopEvent) {
        if (currentPlayingMusic != null) playNextMusic()
    }

    override fun playNextMusic(): VoiceRoomBgMusicInfo? {
        var musicInfo: VoiceRoomBgMusicInfo? = null

        when (musicPlayMode) {
            MusicPlayMode.DEFAULT -> {
                if (!FP.empty(cacheLocalMusicList)) {
                    // The playing track is looked up in the current list first;
                    // currentPlayMusicIndex is used only when it is not there, for example after a
                    // reload that dropped it.
                    val playingIndex = cacheLocalMusicList!!.indexOfLast { isMusicPlaying(it) }
                    var playMusicIndex = (if (playingIndex >= 0) playingIndex else currentPlayMusicIndex) + 1
                    // Wraps at the end: with 3 tracks and index 2 playing, 2 + 1 = 3 reaches the
                    // size, so index 0 plays next.
                    if (playMusicIndex >= cacheLocalMusicList!!.size) {
                        playMusicIndex = 0
                    }
                    musicInfo = cacheLocalMusicList!!.get(playMusicIndex)
                    playMusic(musicInfo)
                }
            }
            MusicPlayMode.RANDOM -> {
                if (!FP.empty(cacheLocalMusicList)) {
                    // The upper bound is exclusive, and the pick can repeat the track that just
                    // ended.
                    val index = Random.nextInt(0, cacheLocalMusicList!!.size)
                    musicInfo = cacheLocalMusicList!!.get(index)
                    playMusic(musicInfo)
                }
            }
            MusicPlayMode.CIRCLE -> {
                // After stopPlayMusic this is null, so CIRCLE plays nothing and returns null.
                musicInfo = currentPlayingMusic
                musicInfo?.let { playMusic(it) }
            }
        }
        // Null whenever nothing was started, such as an empty cache in DEFAULT or RANDOM mode.
        return musicInfo
    }

    private fun loadLocalMusicList() {
        Observable.create(ObservableOnSubscribe<List<VoiceRoomBgMusicInfo>> {
            if (localBgMusicDbManager == null) {
                initMusicDataBase()
            }

            // Only rows for the logged-in user are read; the query runs on an io thread and the
            // result is delivered on the main thread.
            val musicList = localBgMusicDbManager!!.getAllLocalMusic(UserInfoManager.getInstance().loginUserId)
            it.onNext(musicList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    Log.i(TAG, "loadLocalMusicList success, size=" + it.size)
                    it.forEach {
                        // A paused mix does not mark its track PLAYING, so those freshly loaded
                        // objects keep their stored state.
                        if (isMusicPlaying(it) && !AgoraChannelCore.isPauseAudioMixing()) {
                            it.musicState = VoiceRoomBgMusicState.STATE_PLAYING
                        }
                    }
                    // Assigned on the main thread before the event is posted, so listeners that
                    // call getLocalMusicList get the new list.
                    cacheLocalMusicList = it
                    EventBus.getDefault().post(QueryLocalMusicListResultEvent(it))
                }, Consumer {
                    Log.e(TAG, "loadLocalMusicList failed", it)
                    // Failure still posts a result event, built with no arguments, so waiting
                    // listeners get a reply; the old cache is kept.
                    EventBus.getDefault().post(QueryLocalMusicListResultEvent())
                })
    }

    /**
     * Builds the Room database named "local_music_database"; every lazy caller checks for null
     * first, and concurrent first calls build only one.
     */
    @Synchronized
    internal fun initMusicDataBase() {
        // Re-checked inside the lock so that a caller which waited behind a first builder does not
        // build a second database.
        if (localBgMusicDbManager != null) return
        val context = VactorApplication.getInstance().applicationContext
        localBgMusicDbManager = LocalMusicDbManager(Room.databaseBuilder(context,
                LocalMusicDataBase::class.java, "local_music_database").build())
    }
}

package com.almefen.pipiyuewan.core.room.bean;

/**
 * @描述 房间背景音乐状态
 */
public enum VoiceRoomBgMusicState {
    /**
     * 未下载
     */
    STATE_NOT_DOWNLOAD,
    /**
     * 下载中
     */
    STATE_DOWNLOADING,
    /**
     * 已下载，准备开始播放
     */
    STATE_DOWNLOADED_READY_TO_PLAY,
    /**
     * 播放中
     */
    STATE_PLAYING
}

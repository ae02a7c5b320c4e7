package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

/**
 * 房间背景音乐实体
 */
@Keep
public class VoiceRoomBgMusicInfo {
    /**
     * 音乐 id
     */
    public long musicId;
    /**
     * 音乐名
     */
    public String musicName;
    /**
     * 音乐大小
     */
    public String musicSize;
    /**
     * 歌手名
     */
    public String musicAuthorName;
    /**
     * 音乐上传者名
     */
    public String musicUploaderName;
    /**
     * 音乐上传时间 毫秒
     */
    public long musicCreateTime;
    /**
     * 音乐下载时间
     */
    public long musicDownloadTime;
    /**
     * 音乐下载后的本地路径
     */
    public String musicFilePath;
    /**
     * 音乐下载 url
     */
    public String musicDownloadUrl;
    /**
     * 音乐状态
     */
    public VoiceRoomBgMusicState musicState = VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD;

    public VoiceRoomBgMusicInfo() {
    }

    public VoiceRoomBgMusicInfo(long musicId, String musicName, String musicSize,
                                String musicAuthorName, String musicUploaderName,
                                long musicCreateTime, long musicDownloadTime,
                                String musicFilePath, String musicDownloadUrl, VoiceRoomBgMusicState musicState) {
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicSize = musicSize;
        this.musicAuthorName = musicAuthorName;
        this.musicUploaderName = musicUploaderName;
        this.musicCreateTime = musicCreateTime;
        this.musicDownloadTime = musicDownloadTime;
        this.musicFilePath = musicFilePath;
        this.musicDownloadUrl = musicDownloadUrl;
        // A null musicState is stored as given and replaces the STATE_NOT_DOWNLOAD default.
        this.musicState = musicState;
    }

    /**
     * 不输出 musicDownloadUrl，musicFilePath，musicDownloadTime，musicCreateTime，musicState
     *
     * @return string
     */
    @Override
    public String toString() {
        // A new field must be added here by hand if it should show up in logs.
        return "VoiceRoomBgMusicInfo{" +
                "musicId=" + musicId +
                ", musicName='" + musicName + '\'' +
                ", musicSize='" + musicSize + '\'' +
                ", musicAuthorName='" + musicAuthorName + '\'' +
                ", musicUploaderName='" + musicUploaderName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by musicId only, so two entries with different paths or states still match
        // in List.contains and indexOf. hashCode is also based on musicId only, so instances used
        // as HashMap or HashSet keys match by musicId.
        return obj instanceof VoiceRoomBgMusicInfo && musicId == ((VoiceRoomBgMusicInfo) obj).musicId;
    }

    @Override
    public int hashCode() {
        return (int) (musicId ^ (musicId >>> 32));
    }
}

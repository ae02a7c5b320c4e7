package com.almefen.pipiyuewan.core.room.bean;

/**
 * @描述 音乐播放模式 列表顺序播放，列表随机播放，单个循环播放
 */
public enum MusicPlayMode {
    /**
     * The declaration order sets ordinal(), so reordering changes any stored or compared ordinal.
     */
    DEFAULT, RANDOM, CIRCLE
}

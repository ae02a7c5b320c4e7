package com.almefen.pipiyuewan.core.agora.channel

import android.content.Context

/**
 * Agora RTC 语聊房模块，可复用的方法定义
 */
interface IAgoraChannel {

    /**
     * 初始化Agora
     */
    fun initAgora(context: Context, appId: String)

    /**
     * 加入语聊房频道
     * @param token 令牌
     * @param channelId 频道id
     * @param extraData 可选扩展
     * @param uid 加入的id
     */
    fun joinChannel(token: String?, channelId: String, extraData: String?, uid: Long?)

    /**
     * 离开语聊房频道
     */
    fun leaveChannel()

    /**
     * 是否开麦
     */
    val isMicOpen: Boolean

    /**
     * 设置是否开麦
     */
    @Deprecated("\u8a72\u65b9\u6cd5\u5df2\u555f\u7528")
    fun enableLocalAudio(isEnable: Boolean)

    /**
     * 是否打开扬声器开关
     */
    fun isSpeakerphoneEnabled(): Boolean

    /**
     * 打开扬声器
     *
     * @param enable 是否打开
     */
    fun setEnableSpeakerphone(enable: Boolean)

    /**
     * 设置用户端角色
     *
     * @param role 角色
     */
    fun setClientRole(role: Int)

    /**
     * 调节录音音量
     *
     * @param volume 录音信号音量
     */
    fun setRecordingSignalVolume(volume: Int)

    /**
     * 获取录音音量大小
     */
    fun getRecordingSignalVolume(): Int

    /**
     * 禁止/取消禁止接收来自所有远端用户的音频流
     *
     * @param isMute 设置是否禁言
     */
    fun muteAllRemoteAudioStreams(isMute: Boolean)

    /**
     * 调节本地说话声音的音高
     * @param pitch 音高
     */
    fun setLocalVoicePitch(pitch: Double)

    /**
     * 开启伴奏功能
     *
     * @param filePath 音频文件的路径
     * @param loopback 是否只本地播放
     * @param replace 是否用音乐替换麦克风
     * @param cycle 循环播放次数
     */
    fun startAudioMixing(filePath: String, loopback: Boolean, replace: Boolean, cycle: Int)


    /**
     * 停止播放混音文件。
     */
    fun stopAudioMixing()


    /**
     * 玩家的麦克风是否被关闭
     * 设置是否打开麦克风（是否允许玩家让本地流上麦）
     * true: 关闭玩家的麦克风， false: 打开玩家的麦克风
     */
    var isUserMuteVoice: Boolean

    /**
     * 是否屏蔽了所有语音
     */
    val isMuteAllAudio: Boolean

    /**
     * 设置伴奏的音量
     *
     * @param volume 伴奏的音量
     */
    fun adjustAudioMixingVolume(volume: Int)


    /**
     * Agora 频道是否可用
     */
    fun isAgoraChannelValidate(): Boolean

    /**
     * 恢复伴奏混音。
     *
     */
    fun resumeAudioMixing()

    /**
     * 获取伴奏总时长
     *
     * @return 返回伴奏总时长
     */
    fun getAudioMixingDuration(): Int

    /**
     * 获取伴奏播放进度
     *
     * @return 伴奏文件的播放进度
     */
    fun getAudioMixingCurrentPosition(): Int

    /**
     * 设置伴奏从哪个位置开始播放
     * @param pos 任意位置
     */
    fun setAudioMixingPosition(pos: Int)

    /**
     * 获取伴奏的音量
     *
     * @return 返回伴奏的音量
     */
    fun getCurrentAudioMixingVolume(): Int

    /**
     * 暂停播放伴奏
     */
    fun pauseAudioMixing()

    /**
     * 当前伴奏是否暂停播放
     */
    fun isPauseAudioMixing(): Boolean

    /**
     * 当前是否开始播放伴奏
     */
    fun isStartAudioMixing(): Boolean
}

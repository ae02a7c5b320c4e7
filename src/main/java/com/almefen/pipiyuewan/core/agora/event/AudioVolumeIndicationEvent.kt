package com.almefen.pipiyuewan.core.agora.event

import android.support.v4.util.SparseArrayCompat

import com.almefen.pipiyuewan.bean.RoomAudioSpeakerInfo

/**
 * 语音强度事件
 */
class AudioVolumeIndicationEvent(var speakers: SparseArrayCompat<RoomAudioSpeakerInfo>)

package com.almefen.pipiyuewan.core.agora.event

//停止播放伴奏
class AudioMixingStopEvent()

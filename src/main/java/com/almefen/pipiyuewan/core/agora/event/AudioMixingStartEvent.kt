package com.almefen.pipiyuewan.core.agora.event

//开始播放伴奏
class AudioMixingStartEvent()

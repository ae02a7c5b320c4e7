package com.almefen.pipiyuewan.core.agora.event;

/**
 * 混音暂停完成
 */

public class AudioMixingPauseEvent {
}

package com.almefen.pipiyuewan.bean;

/**
 * Volume of one speaker in the room's voice channel, keyed by the speaker's uid in the volume
 * indication event; volume 0 means silent.
 */
public class RoomAudioSpeakerInfo {
    public int uid;
    public int volume;

    public RoomAudioSpeakerInfo(int uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}

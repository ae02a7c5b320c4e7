package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomMicDecorationInfo {
    /**
     * index : 1
     * id : 1
     * ad : 装饰数据
     */
    //    其中0索引麦位以 1开始 id>100
    //    排布为 [ 0,1,6,2,3,7,4,5,8 ]

    public int index;

    /**
     * The id is kept next to index, and the layout note above gives how index maps to seats.
     */
    public int id;
    public VoiceRoomMicDecDetailInfo ad;//装饰数据





}

/*
 * Wraps a list of VoiceRoomGiftRecordInfo entries. The list starts as an empty ArrayList, so
 * getGiftList returns a non-null list unless setGiftList is passed null.
 */
package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftListDataBean extends AbsBean
{
    private List<VoiceRoomGiftRecordInfo> giftList = new ArrayList<>();

    public List<VoiceRoomGiftRecordInfo> getGiftList()
    {
        return giftList;
    }

    public void setGiftList(List<VoiceRoomGiftRecordInfo> giftList)
    {
        this.giftList = giftList;
    }
}

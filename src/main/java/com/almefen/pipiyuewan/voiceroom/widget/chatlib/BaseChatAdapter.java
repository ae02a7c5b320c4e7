/*
 * Base RecyclerView adapter for chat lists, adding calls to append, remove a range of, or clear
 * ChannelMessage items.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import android.support.v7.widget.RecyclerView;

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

import java.util.List;

public abstract class BaseChatAdapter extends RecyclerView.Adapter<BaseChatViewHolder> {


    public abstract void removeItems(int startIndex, int total);

    public abstract void addItem(ChannelMessage multiMsg);

    public abstract void addItemList(List<ChannelMessage> multiMsg);

    public abstract void clearAllItem();
}

/*
 * Backs a chat list with ChannelMessage items and picks a holder layout from each message's type:
 * 102 is a system notice, 99 an enter/leave line, and any other value a normal chat line. When the
 * caller passes a non-empty list, the adapter keeps that list itself, so later adds and removes
 * change the caller's list. Each mutating method edits mDatas and then sends the matching range
 * notification, so item positions and counts stay consistent. getMessages returns the live list.
 */
package com.almefen.pipiyuewan.voiceroom.chatcomponent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;
import com.almefen.pipiyuewan.voiceroom.chatcomponent.holders.NormalChatHolder;
import com.almefen.pipiyuewan.voiceroom.chatcomponent.holders.SysChatHolder;
import com.almefen.pipiyuewan.voiceroom.topcomponent.holders.UserInOutMsgHolder;
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.BaseChatAdapter;
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.BaseChatViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SimpleChatAdapter extends BaseChatAdapter {

    Context mContext;
    private List<ChannelMessage> mDatas;

    /**
     * A null or empty messageList is replaced by a fresh list. When needShowSysInfo is set, the
     * notice is inserted at index 0 of whichever list is kept, which can be the caller's.
     */
    public SimpleChatAdapter(Context context, List<ChannelMessage> messageList, boolean needShowSysInfo) {
        mContext = context;
        if (FP.empty(messageList)) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = messageList;
        }

        // 首部插入系统消息
        if (needShowSysInfo) {
            ChannelMessage sysInfo = new ChannelMessage();
            sysInfo.text = context.getString(R.string.str_chat_sys_info);
            sysInfo.type = 102;
            mDatas.add(0, sysInfo);
        }
    }

    /**
     * Replaces the list instead of clearing it, so a list the caller holds from getMessages or the
     * constructor keeps its old contents. The new list always starts with exactly one system
     * notice.
     */
    public void resetData() {
        mDatas = new ArrayList<>();
        ChannelMessage sysInfo = new ChannelMessage();
        sysInfo.text = mContext.getString(R.string.str_chat_sys_info);
        sysInfo.type = 102;
        mDatas.add(0, sysInfo);
        notifyDataSetChanged();
    }

    public List<ChannelMessage> getMessages() {
        return mDatas;
    }

    @Override
    public BaseChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 102) {
            return new SysChatHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_chat_item_sys, parent, false));
        } else if (viewType == 99) {
            //进出消息
            return new UserInOutMsgHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_voice_room_user_in_out, parent, false));
        } else {
            return new NormalChatHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_chat_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseChatViewHolder holder, int position) {
        if (!FP.empty(mDatas)) {
            ChannelMessage message = mDatas.get(position);
            holder.bindData(message, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here is the viewType that onCreateViewHolder switches on.
        return mDatas.get(position).type;
    }

    @Override
    public int getItemCount() {
        return FP.empty(mDatas) ? 0 : mDatas.size();
    }

    /**
     * posA is inclusive and posB exclusive, so (0, 3) drops three items and reports 3 removed from
     * position 0. subList throws IndexOutOfBoundsException for an out-of-range pair.
     */
    @Override
    public synchronized void removeItems(int posA, int posB) {
        mDatas.subList(posA, posB).clear();
        notifyItemRangeRemoved(posA, posB - posA);
    }

    @Override
    public void clearAllItem() {
        // Clears in place, unlike resetData, so the system notice goes too and the caller's list
        // is emptied.
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * After the append, the new item sits at getItemCount() - 1, the last index.
     */
    @Override
    public synchronized void addItem(ChannelMessage message) {
        this.mDatas.add(message);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * posA is taken before addAll, so it is the first inserted index. For example, 5 existing
     * items plus 3 new ones reports 3 inserted at position 5.
     */
    @Override
    public synchronized void addItemList(List<ChannelMessage> messageList) {
        int posA = getItemCount();
        int size = messageList == null || messageList.isEmpty() ? 0 : messageList.size();
        this.mDatas.addAll(messageList);
        notifyItemRangeInserted(posA, size);
    }

    @Override
    public void onViewRecycled(@NonNull BaseChatViewHolder holder) {
        super.onViewRecycled(holder);
    }


}

/*
 * The room's chat list (public chat, and the user-entry lines of the room top): a RecyclerView
 * driven by a SimpleChatManager. It is set up in a chain, setAdapter(adapter).setBufferTime(ms)
 * .setUp(): setUp lays the list out and starts the buffer, after which messages handed to
 * sendSingleMsg / sendMultiMsg appear in batches.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

import java.util.List;

public class SimpleChatView<T extends BaseChatAdapter> extends RecyclerView {

    private final SimpleChatManager mManager;

    public SimpleChatView(Context context) {
        this(context, null);
    }

    public SimpleChatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mManager = new SimpleChatManager(context, this);
    }

    public SimpleChatView<T> setAdapter(T adapter) {
        mManager.setAdapter(adapter);
        return this;
    }

    public SimpleChatView<T> setBufferTime(int bufferTime) {
        mManager.setBufferTime(bufferTime);
        return this;
    }

    /** Lays the list out over the adapter given and starts the message buffer. */
    public void setUp() {
        mManager.ready();
    }

    public void sendSingleMsg(ChannelMessage message) {
        mManager.sendSingleMsg(message);
    }

    public void sendMultiMsg(List<ChannelMessage> messages) {
        mManager.sendMultiMsg(messages);
    }

    public void clearAllMessage() {
        mManager.clearAllMessage();
    }

    public void runToBottom() {
        mManager.runToBottom();
    }

    public void setKeyBoardShow(boolean show) {
        mManager.setKeyBoardShow(show);
    }

    @Override
    protected void onDetachedFromWindow() {
        mManager.release();
        super.onDetachedFromWindow();
    }
}

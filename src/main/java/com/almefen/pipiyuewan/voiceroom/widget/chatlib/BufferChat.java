/*
 * The chat buffer: messages added from any thread wait in a list, and every bufferTime ms (on the
 * main thread, once play() has started it) whatever has gathered is handed to the chat in one
 * batch through ISimpleChat.updateChatView. release() stops it; clearAllChat() drops what waits.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import android.os.Handler;
import android.os.Looper;

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

import java.util.ArrayList;
import java.util.List;

public class BufferChat implements IBufferChat {

    private final ISimpleChat mChat;
    private final int mBufferTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ChannelMessage> mBuffer = new ArrayList<>();
    private boolean mPlaying;

    public BufferChat(ISimpleChat chat, int bufferTime) {
        mChat = chat;
        mBufferTime = bufferTime;
    }

    @Override
    public void play() {
        if (!mPlaying) {
            mPlaying = true;
            mHandler.postDelayed(this, mBufferTime);
        }
    }

    @Override
    public void release() {
        mPlaying = false;
        mHandler.removeCallbacks(this);
        clearAllChat();
    }

    @Override
    public void clearAllChat() {
        synchronized (mBuffer) {
            mBuffer.clear();
        }
    }

    @Override
    public void addChat(ChannelMessage multiMsg) {
        synchronized (mBuffer) {
            mBuffer.add(multiMsg);
        }
    }

    @Override
    public void addChat(List<ChannelMessage> multiMsg) {
        synchronized (mBuffer) {
            mBuffer.addAll(multiMsg);
        }
    }

    @Override
    public void run() {
        List<ChannelMessage> batch;
        synchronized (mBuffer) {
            batch = new ArrayList<>(mBuffer);
            mBuffer.clear();
        }
        if (!batch.isEmpty()) {
            mChat.updateChatView(batch);
        }
        if (mPlaying) {
            mHandler.postDelayed(this, mBufferTime);
        }
    }
}

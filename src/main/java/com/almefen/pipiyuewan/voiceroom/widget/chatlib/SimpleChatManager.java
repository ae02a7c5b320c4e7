/*
 * Runs a RecyclerView chat list. Messages sent through sendSingleMsg or sendMultiMsg go to an
 * IBufferChat built with this manager and a buffer time, and updateChatView adds lists to the
 * adapter. After each add, updateChatView trims the oldest rows and scrolls down only if the list
 * was already showing its last row. Setup must run in order: construct, setAdapter, optionally
 * setBufferTime, then ready. ready attaches the adapter, adds a scroll listener and creates and
 * starts the buffer.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.util.PixelUtil;
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

import java.util.List;

public class SimpleChatManager implements ISimpleChat {

    private static final int DEFAULT_SCROLL_ITEM_NUM = 10;

    private static final int DEFAULT_BUFFER_TIME = 400;

    /**
     * Computed once, when the class loads, from the application's base context: 6 dp in pixels.
     */
    private static final int DEFAULT_ITEM_SPACE = PixelUtil.dp2Px(VactorApplication.getInstance().getBaseContext(), 6);

    private static final int DEFAULT_MAX_CHAT_NUM = 200;

    private BaseChatAdapter mAdapter;

    private Context mContext;

    private RecyclerView mChatView;

    private LinearLayoutManager mLinearManager;

    private IBufferChat iBufferChat;


    private int mBufferTime = DEFAULT_BUFFER_TIME;

    private int mItemSpace = DEFAULT_ITEM_SPACE;

    private int mScrollItemNum = DEFAULT_SCROLL_ITEM_NUM;

    boolean isKeyBoardShow = false;

    int mCount = 0;

    /**
     * Only stores the context and the view; no list setup happens until ready is called.
     */
    SimpleChatManager(Context mContext, @NonNull RecyclerView chatView) {
        this.mContext = mContext;
        this.mChatView = chatView;

    }

    /**
     * 初始化批量消息机制
     */
    private void initBufferChat() {
        // Built only inside ready, so a buffer time set after ready does not reach this buffer.
        iBufferChat = new BufferChat(this, mBufferTime);
        iBufferChat.play();
    }

    /**
     * 添加滚动监听
     */
    private void addScrollListener() {
        mChatView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 初始化聊天区域列表
     */
    private void initChatView() {
        mChatView.addItemDecoration(new ChatDecoration(mItemSpace));
        mLinearManager = new LinearLayoutManager(mContext);
        mChatView.setLayoutManager(mLinearManager);
        mChatView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mChatView.setAdapter(mAdapter);
    }


    /**
     * 发送整合好的多组消息
     *
     * @param multiMsg 整合好的消息
     */
    @Override
    public void sendMultiMsg(List<ChannelMessage> multiMsg) {
        // Before ready, iBufferChat is null and the messages are dropped with no error.
        if (iBufferChat != null) {
            iBufferChat.addChat(multiMsg);
        }
    }

    /**
     * 处理普通聊天message类型的单体消息
     *
     * @param singleMsg 单体消息
     */
    @Override
    public void sendSingleMsg(ChannelMessage singleMsg) {
        if (iBufferChat != null) {
            iBufferChat.addChat(singleMsg);
        }
    }

    /**
     * 将消息添加到聊天列表
     *
     * @param multiMsg 多种事件消息
     */
    @Override
    public void updateChatView(List<ChannelMessage> multiMsg) {

        // The bottom check must come before the add, because once rows are appended the last
        // visible position no longer equals the new last index.
        if (!isAtBottom()) {
            mAdapter.addItemList(multiMsg);
            //移除超出的信息
            removeOverItems();
        } else {
            mAdapter.addItemList(multiMsg);
            //移除超出的信息
            removeOverItems();
            //移动到聊天区域的尽头
            runToBottom();
        }
    }

    /**
     * 清空所有消息
     */
    @Override
    public void clearAllMessage() {


        if (iBufferChat != null) {
            iBufferChat.clearAllChat();
        }
        // Unlike the buffer, the adapter is not null-checked, so setAdapter must have run first.
        mAdapter.clearAllItem();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {

        if (iBufferChat != null) {
            iBufferChat.release();
        }

    }

    /**
     * 界面上仅保留最多DEFAULT_MAX_CHAT_NUM条消息，删除超出的数量
     */
    private void removeOverItems() {

        // getDataSize is the adapter's item count minus one. Removal starts at index 0, so the
        // oldest messages go first.
        int count = getDataSize();
        if (count > DEFAULT_MAX_CHAT_NUM) {
            mAdapter.removeItems(0, count - DEFAULT_MAX_CHAT_NUM);
        }
    }

    /**
     * 判断列表是否位于最底部
     *
     * @return 是否位于最底部
     */
    private boolean isAtBottom() {
        // For an empty list both sides are -1, so an empty list counts as being at the bottom.
        return mLinearManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1;
    }

    /**
     * 移动到可见区域的底部
     */
    public void runToBottom() {
        // Posted so the item count and layout are read after the adapter's new rows are handled.
        mChatView.post(new Runnable() {
            @Override
            public void run() {
                int des = mAdapter.getItemCount() - 1;
                int lastItem = mLinearManager.findLastVisibleItemPosition();
                // Jumps close first so the smooth scroll covers at most mScrollItemNum rows.
                // Example: 150 rows with row 100 last visible gives des 149, a gap of 49, a jump
                // to 139, then a smooth scroll to 149.
                if (des - lastItem >= mScrollItemNum) {
                    mChatView.scrollToPosition(des - mScrollItemNum);
                }

                mChatView.smoothScrollToPosition(des);
            }
        });
    }

    /**
     * 显示新消息视图，并在条数增多时更新
     *
     * @param addNum 新增的消息数目
     */
    private void addNewsView(int addNum) {

        // mCount adds up across calls, and the badge shows the running total.
        mCount += addNum;

        ViewGroup parent = (ViewGroup) mChatView.getParent();
        RelativeLayout chatNewsView = parent.findViewById(R.id.chat_news_id);
        if (chatNewsView == null) {
            chatNewsView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_news, null);
            chatNewsView.setId(R.id.chat_news_id);
            ((TextView) chatNewsView.findViewById(R.id.tv_chat_num)).setText(mCount + "");

            int index = parent.getChildCount();

            // Finds the chat view's index in its parent, so the news view is inserted just after
            // it and drawn on top of it.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).equals(mChatView)) {
                    index = i;
                }
            }


            index = index + 1;
            parent.addView(chatNewsView, index);

            ViewGroup.LayoutParams params = chatNewsView.getLayoutParams();
            // Placement depends on the parent's layout type. In a ConstraintLayout the view is
            // pinned to the chat view's bottom-left corner.
            if (params instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) params;

                lp.bottomToBottom = mChatView.getId();
                lp.leftToLeft = mChatView.getId();

                chatNewsView.setLayoutParams(lp);

            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                int bottom = mChatView.getBottom();
                // The bottom margin equals the gap between the chat view's bottom and the parent's
                // bottom, so the news view sits on the chat view's bottom edge.
                int offseet = parent.getHeight() - bottom;
                lp.bottomMargin = offseet;

                chatNewsView.setLayoutParams(lp);

            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
                lp.gravity = Gravity.BOTTOM;

                int bottom = mChatView.getBottom();
                int offseet = parent.getHeight() - bottom;
                lp.bottomMargin = offseet;
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                chatNewsView.setLayoutParams(lp);

            } else if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;

                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.height = PixelUtil.dp2Px(mContext, 24);
                // A negative top margin of the view's 24 dp height pulls it up over the chat
                // view's last rows.
                lp.topMargin = -lp.height;

                chatNewsView.setLayoutParams(lp);

            }
            chatNewsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runToBottom();
                }
            });
        }
        ((TextView) chatNewsView.findViewById(R.id.tv_chat_num)).setText(mCount + "");
        chatNewsView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取最后一个可见的消息
     *
     * @return 消息的index
     */
    private int getLastVisibleIndex() {
        return mLinearManager.findLastCompletelyVisibleItemPosition();
    }

    private int getItemSize() {
        return mAdapter.getItemCount();
    }

    private int getDataSize() {
        return mAdapter.getItemCount() - 1;
    }

    //=====================对外开放的接口，为初始化准备=====================//
    public void setAdapter(BaseChatAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * initChatView hands mAdapter to the RecyclerView, so setAdapter must come first.
     * initBufferChat reads mBufferTime, so setBufferTime must come before this call.
     */
    public void ready() {
        initChatView();
        addScrollListener();
        initBufferChat();
    }

    public void setBufferTime(int bufferTime) {
        // Negative values fall back to 400 ms; zero is kept as is.
        mBufferTime = bufferTime < 0 ? DEFAULT_BUFFER_TIME : bufferTime;
    }

    public void setKeyBoardShow(boolean kItem) {

        isKeyBoardShow = kItem;
    }

}

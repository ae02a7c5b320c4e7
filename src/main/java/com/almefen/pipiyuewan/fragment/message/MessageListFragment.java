package com.almefen.pipiyuewan.fragment.message;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.AppURLProvider;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.FollowDataBean;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.fragment.IViewpagerVisibleFragment;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.SystemService;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonPref;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * First tab: a pinned system-message row above the IM conversation list.
 */
public class MessageListFragment extends BaseFragment implements IMessageView,IViewpagerVisibleFragment {

    private static final String TAG = "MessageListFragment";

    private View systemMessageContainer = null;

    private TextView systemMessageContent = null;

    private TextView systemMessageTime = null;

    private View systemMessageUnread = null;

    // 系统消息的内容
    private static final String KEY_SYSTEM_MSG_CONTENT = "key_system_msg_content";

    // 系统消息的时间
    private static final String KEY_SYSTEM_MSG_TIME = "key_system_msg_time";

    // 系统消息的未读状态
    public static final String KEY_SYSTEM_MSG_UNREAD = "key_system_msg_unread";

    public MessageListFragment() {

    }

    public static MessageListFragment newInstance() {
        return new MessageListFragment();
    }


    /**
     * The query parameters set to "false" list private and system conversations one by one instead
     * of grouped.
     */
    private ConversationListFragment createConversationListFragment() {
        Bundle bundle = new Bundle();
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(bundle);

        Uri uri = Uri.parse("rong://" + VactorApplication.getInstance().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();
        fragment.setUri(uri);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        systemMessageContainer = view.findViewById(R.id.rl_system_message_container);
        // Clearing the flag, posting the event and hiding the dot happen before opening the page,
        // so other listeners update at once.
        systemMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后清除未读状态
                CommonPref.instance(getContext()).putBoolean(KEY_SYSTEM_MSG_UNREAD, false);
                EventBus.getDefault().post(new Event.SystemMsgUnreadStateEvent(false));
                systemMessageUnread.setVisibility(View.GONE);
                ActivityUtil.gotoWebViewActivity(getActivity(), AppURLProvider.INSTANCE.getSystemMsgPageUrl());
            }
        });

        systemMessageContent = (TextView) view.findViewById(R.id.tv_system_msg_content);
        systemMessageTime = (TextView) view.findViewById(R.id.tv_system_msg_time);
        systemMessageUnread = view.findViewById(R.id.fl_system_msg_unread_view);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fl_conversation_list_container, createConversationListFragment());
        // Allowing state loss lets the child add go through even if state was already saved.
        transaction.commitAllowingStateLoss();


        // 设置系统消息置顶
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.SYSTEM,
                "10000", true, false, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });

        // 先展示缓存中的系统消息，再请求网络更新
        CommonPref pref = CommonPref.instance(getContext());
        String msgContent = pref.getString(KEY_SYSTEM_MSG_CONTENT, "");
        long msgTime = pref.getLong(KEY_SYSTEM_MSG_TIME, 0);
        boolean hasUnread = pref.getBoolean(KEY_SYSTEM_MSG_UNREAD, false);
        systemMessageContainer.setVisibility(View.VISIBLE);
        systemMessageContent.setText(msgContent);
        systemMessageTime.setText(RongDateUtils.getConversationListFormatDate(msgTime, getContext()));
        systemMessageUnread.setVisibility(hasUnread ? View.VISIBLE : View.GONE);

        // Also run from onVisible, so the row refreshes each time the tab is shown.
        requestDataIfNeed();
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public String getTitle() {
        return "动态";
    }

    @Override
    public void selectTab(int pos) {

    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void update(FollowDataBean data) {

    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @Override
    public void showNoMoreView() {

    }

    @Override
    public void onVisible() {
        Log.i(TAG, "onVisible");
        requestDataIfNeed();
    }

    @Override
    public void onInvisible() {
        Log.i(TAG, "onInvisible");
    }

    /**
     * Failures are ignored; the cached values stay on screen.
     */
    private void requestDataIfNeed() {
        SystemService.checkSystemMsgUnread(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.json(response.toJSONString());
                // Assumes the response always contains a "data" object; sysMsg inside it may be
                // missing.
                boolean hasUnread = response.getJSONObject("data").getBoolean("hasUnread");

                JSONObject sysMsg = response.getJSONObject("data").getJSONObject("sysMsg");
                String msgContent = "";
                // With no sysMsg, the row shows empty text stamped with the current time.
                long msgTime = System.currentTimeMillis();

                if (sysMsg != null) {
                    msgContent = sysMsg.getString("name");
                    msgTime = sysMsg.getLongValue("createTime");
                }

                showSystemMsgView(hasUnread, msgContent, msgTime);


            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }

    /**
     * Updates the row, caches it, and broadcasts the unread state to other listeners.
     */
    private void showSystemMsgView(boolean hasUnread, String msgContent, long msgTime) {
        systemMessageContainer.setVisibility(View.VISIBLE);
        systemMessageUnread.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        systemMessageContent.setText(msgContent);
        systemMessageTime.setText(RongDateUtils.getConversationListFormatDate(msgTime, getContext()));

        CommonPref pref = CommonPref.instance(getContext());
        pref.putString(KEY_SYSTEM_MSG_CONTENT, msgContent);
        // The time is cached only when there is an unread message, so a read message keeps its
        // last stored unread time.
        if (hasUnread) {
            pref.putLong(KEY_SYSTEM_MSG_TIME, msgTime);
        }
        pref.putBoolean(KEY_SYSTEM_MSG_UNREAD, hasUnread);

        EventBus.getDefault().post(new Event.SystemMsgUnreadStateEvent(hasUnread));
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.fragment): lists the stored conversations of
 * the types named as query parameters of its URI (rong://package/conversationlist?private=false...;
 * all but chat rooms when none is named), top ones first, then the latest first. A row shows the
 * title (the user's name from the user-info provider for a private conversation), the unread count,
 * the latest message's summary from its item provider and its time; a click opens the conversation
 * (rong://package/conversation/<type>?targetId&title).
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ConversationListFragment extends Fragment {
    private final Set<Conversation.ConversationType> types =
            EnumSet.complementOf(EnumSet.of(Conversation.ConversationType.CHATROOM));
    private final Runnable reload = this::reload;
    private List<Conversation> conversations = new ArrayList<>();
    private BaseAdapter adapter;

    public void setUri(Uri uri) {
        types.clear();
        // Only the parameter names count here and their values are ignored, whereas in the SDK a
        // value of true merges that type's conversations into one aggregated row and false lists
        // them one by one.
        for (String name : uri.getQueryParameterNames()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(name.toLowerCase(Locale.ROOT))) {
                    types.add(type);
                }
            }
        }
        if (types.isEmpty()) {
            types.addAll(EnumSet.complementOf(EnumSet.of(Conversation.ConversationType.CHATROOM)));
        }
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rowView(parent.getContext(), conversations.get(position));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(conversations.get(position)));
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().addStoreObserver(reload);
        reload();
    }

    @Override
    public void onStop() {
        RongIMClient.getInstance().removeStoreObserver(reload);
        super.onStop();
    }

    private void reload() {
        if (adapter != null) {
            conversations = RongIMClient.getInstance().getConversationList(types);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A row is text only, without the portrait image that the SDK's conversation list shows for
     * each conversation.
     */
    private View rowView(Context context, Conversation conversation) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        String text = titleOf(conversation);
        if (conversation.getUnreadMessageCount() > 0) {
            text += " (" + conversation.getUnreadMessageCount() + ")";
        }
        title.setText(text);
        title.setTextSize(16);
        row.addView(title);
        Message latest = conversation.getLatestMessage();
        if (latest != null) {
            TextView summary = new TextView(context);
            summary.setSingleLine(true);
            summary.setText(summaryOf(latest.getContent()) + "  "
                    + RongDateUtils.getConversationListFormatDate(latest.getSentTime(), context));
            row.addView(summary);
        }
        return row;
    }

    private String titleOf(Conversation conversation) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
            if (user != null && user.getName() != null) {
                return user.getName();
            }
        }
        return conversation.getTargetId();
    }

    /** The one-line summary of a content: its item provider's, a text's own text, else empty. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static CharSequence summaryOf(MessageContent content) {
        IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageProvider(content.getClass());
        if (provider != null) {
            CharSequence summary = provider.getContentSummary(content);
            return summary == null ? "" : summary;
        }
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return "";
    }

    private void open(Conversation conversation) {
        Context context = getContext();
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversation.getConversationType().getName())
                .appendQueryParameter("targetId", conversation.getTargetId())
                .appendQueryParameter("title", titleOf(conversation)).build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}

/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.fragment): one conversation, named by its URI
 * (rong://package/conversation/<type>?targetId=...): the stored messages, oldest first, each drawn
 * by the item provider registered for its content (a text message as plain text; contents without
 * a provider are not shown), with a text input that sends through RongIM (and so through its send
 * listener). Clicks go to RongIM's conversation click listener first, then to the item provider.
 * Showing the conversation marks it read.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private final Runnable reload = this::reload;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;
    private ListView listView;

    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setDivider(null);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The input is a plain text field with a send button, unlike the SDK's input bar, which
        // also shows the emoticon tabs and plugins of the registered extension modules; nothing in
        // this fragment reads RongExtensionManager.
        LinearLayout inputBar = new LinearLayout(context);
        EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("發送");
        send.setOnClickListener(v -> send(input));
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        root.addView(inputBar);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        return root;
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
        if (adapter == null || conversationType == null) {
            return;
        }
        List<Message> shown = new ArrayList<>();
        for (Message message : RongIMClient.getInstance().getHistoryMessages(conversationType, targetId)) {
            if (providerOf(message) != null) {
                shown.add(message);
            }
        }
        messages = shown;
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
    }

    private void send(EditText input) {
        String text = input.getText().toString();
        if (text.trim().isEmpty() || conversationType == null) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
            }

            @Override
            public void onSuccess(Message m) {
                input.setText("");
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private static final IContainerItemProvider.MessageProvider<TextMessage> TEXT_PROVIDER = new TextProvider();

    private static IContainerItemProvider.MessageProvider<?> providerOf(Message message) {
        IContainerItemProvider.MessageProvider<?> provider =
                RongIM.getInstance().getMessageProvider(message.getContent().getClass());
        if (provider == null && message.getContent() instanceof TextMessage) {
            provider = TEXT_PROVIDER;
        }
        return provider;
    }

    @ProviderTag(messageContent = TextMessage.class)
    private static class TextProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
        @Override
        public View newView(Context context, ViewGroup group) {
            return new TextView(context);
        }

        /**
         * The text is set as it is, with no link detection, so onMessageLinkClick is never reached
         * in this stub, whereas the SDK's text item makes links clickable and reports them to that
         * listener.
         */
        @Override
        public void bindView(View view, int position, TextMessage content, UIMessage message) {
            ((TextView) view).setText(content.getContent());
        }

        @Override
        public android.text.Spannable getContentSummary(TextMessage content) {
            return new android.text.SpannableString(content.getContent());
        }

        @Override
        public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            IContainerItemProvider.MessageProvider provider = providerOf(message);
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            Context context = parent.getContext();
            // a fresh item each time: providers' views differ in kind
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            // The sender appears as a name in text, where the SDK shows a portrait image; a click
            // on the name stands in for the portrait click, and onUserPortraitLongClick is never
            // called here, unlike in the SDK.
            TextView sender = new TextView(context);
            View content = provider.newView(context, item);
            item.addView(sender);
            item.addView(content);
            boolean outgoing = message.getMessageDirection() == Message.MessageDirection.SEND;
            item.setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL
                    : outgoing ? Gravity.END : Gravity.START);
            UserInfo user = message.getContent().getUserInfo();
            if (user == null) {
                user = RongIM.getInstance().getUserInfo(message.getSenderUserId());
            }
            UserInfo senderInfo = user;
            sender.setVisibility(tag == null || tag.showPortrait() ? View.VISIBLE : View.GONE);
            sender.setText(user != null && user.getName() != null ? user.getName() : message.getSenderUserId());
            sender.setOnClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                if (listener != null) {
                    listener.onUserPortraitClick(context, conversationType, senderInfo, targetId);
                }
            });
            UIMessage uiMessage = UIMessage.obtain(message);
            provider.bindView(content, position, message.getContent(), uiMessage);
            content.setOnClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                if (listener == null || !listener.onMessageClick(context, v, message)) {
                    provider.onItemClick(v, position, message.getContent(), uiMessage);
                }
            });
            content.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener listener = RongIM.getInstance().getConversationClickListener();
                if (listener == null || !listener.onMessageLongClick(context, v, message)) {
                    provider.onItemLongClick(v, position, message.getContent(), uiMessage);
                }
                return true;
            });
            return item;
        }
    }
}

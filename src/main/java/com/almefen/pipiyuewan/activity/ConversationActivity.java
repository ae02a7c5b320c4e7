package com.almefen.pipiyuewan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import com.hlin.sensitive.SimpleKWSeekerProcessor;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.fragment.room.ActionBar;
import com.almefen.pipiyuewan.util.CommonToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity {
    private String targetId;
    private String title;
    private Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);

        Intent intent = getIntent();
        // Every field comes from the data URI, so the activity closes at once if there is none.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        targetId = intent.getData().getQueryParameter("targetId");
        // The last path segment is upper-cased to match the enum constant name; for example
        // ".../conversation/private" gives PRIVATE. A segment that names no constant makes valueOf
        // throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(intent.getData()
                .getLastPathSegment().toUpperCase(Locale.CHINA));
        title = intent.getData().getQueryParameter("title");

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.updateTitle(title);
        actionBar.hideRightNav();
        actionBar.setPressBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Point the embedded conversation fragment at this conversation
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendQueryParameter("title", title)
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        fragment.setUri(uri);

        // The listener is set on the RongIM singleton, so it screens sends from anywhere until
        // onDestroy clears it.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                // Only TextMessage content is checked. Every other content type is returned
                // unchanged.
                if (message.getContent() instanceof TextMessage) {
                    Pair<Boolean, String> result = SimpleKWSeekerProcessor.newInstance().canSendText(((TextMessage) message.getContent()).getContent());
                    if (result.first) {
                        return message;
                    } else {
                        // result.second holds the text shown to the user when the check fails.
                        // Returning null instead of the message keeps it from being sent.
                        CommonToast.show(result.second);
                        return null;
                    }
                }
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the singleton from holding the anonymous listener, which
        // refers to this activity, after the activity is gone.
        RongIM.getInstance().setSendMessageListener(null);
    }
}

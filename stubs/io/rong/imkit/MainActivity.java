/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit): the IM kit's main screen, showing the
 * conversation list.
 */
package io.rong.imkit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Shows the conversation-list fragment in a code-built container, adding it only on first creation
 * so a restored activity keeps its fragment.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            ConversationListFragment fragment = new ConversationListFragment();
            fragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName + "/conversationlist"));
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}

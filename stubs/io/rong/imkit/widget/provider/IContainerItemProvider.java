/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.provider): draws one kind of item of a
 * conversation screen. A MessageProvider, registered with RongIM.registerMessageTemplate, makes the
 * item view of its content type, fills it, gives the one-line summary shown in the conversation
 * list, and handles clicks on it.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        public abstract void bindView(View view, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K content);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }
}

/*
 * Checks how the app's push receiver handles an arrived-push broadcast. Only a private-chat push
 * is reposted on EventBus as a PushEvent carrying the sender id and the content. Such a push also
 * shows a notification, and tapping it opens the sender's conversation screen. Each test sends the
 * broadcast explicitly to the app's package and idles the main looper so the receiver runs before
 * the checks.
 */
package com.almefen.pipiyuewan.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.ConversationActivity;
import com.almefen.pipiyuewan.event.Event;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RongCloudPushMessageReceiverTest {
    /**
     * Filled by onPush while this instance is registered with the default bus.
     */
    private final List<Event.PushEvent> events = new ArrayList<>();

    @Subscribe
    public void onPush(Event.PushEvent event) {
        events.add(event);
    }

    @Test
    public void onlyPrivateChatPushesArePosted() {
        Context context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        try {
            // Sends a SYSTEM push and then a PRIVATE one, both from sender 8; only the PRIVATE
            // push should produce a PushEvent.
            for (RongPushClient.ConversationType type : new RongPushClient.ConversationType[]{
                    RongPushClient.ConversationType.SYSTEM, RongPushClient.ConversationType.PRIVATE}) {
                context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(context.getPackageName())
                        .putExtra("message", new PushNotificationMessage(type, "8", "Amy", null, "hello")));
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistering in finally keeps this test instance off the default bus even when a
            // send or the idle throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        assertEquals("8", events.get(0).senderId);
        assertEquals("hello", events.get(0).pushContent);
    }

    @Test
    public void anArrivedMessageIsNotifiedAndATapOpensItsConversation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(context.getPackageName())
                .putExtra("message", new PushNotificationMessage(RongPushClient.ConversationType.PRIVATE, "8", "Amy", null, "hello")));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A single private push must yield exactly one notification.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Amy", shadowOf(notification).getContentTitle());
        assertEquals("hello", shadowOf(notification).getContentText());

        // Firing the content intent and idling is what a tap does; the activity it starts is read
        // back from the application.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("8", open.getData().getQueryParameter("targetId"));
        // Built from the tapped intent alone, the conversation screen is expected to title itself
        // with the push's sender name.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertEquals("Amy", ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString());
    }
}

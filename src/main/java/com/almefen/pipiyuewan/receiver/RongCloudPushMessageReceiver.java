/*
 * Receives RongCloud push callbacks and passes private-conversation notifications to the rest of
 * the app as EventBus events. Both callbacks return false, so neither one claims a message as
 * handled.
 */
package com.almefen.pipiyuewan.receiver;

import android.content.Context;
import android.util.Log;

import com.almefen.pipiyuewan.event.Event;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

public class RongCloudPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "RongPushMsgReceiver";

    /**
     * 接收服务器推送的透传消息。
     *
     * @param context 应用上下文。 Application context.
     * @param message 接收到的消息。 Received message.
     * @return 如果您处理了该推送消息则返回true，否则返回false。
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message) {
        // Every arrival is logged before the conversation type is checked.
        Log.i(TAG, "onNotificationMessageArrived: msg = " + message.toString());


        // Only private conversations reach subscribers; pushes of any other conversation type are
        // only logged.
        if(message.getConversationType()== RongPushClient.ConversationType.PRIVATE){
            // Posted on the default EventBus instance with the sender id, sender name, portrait
            // and push text, in constructor order.
            EventBus.getDefault().post(new Event.PushEvent(message.getSenderId(), message.getSenderName(), message.getSenderPortrait(), message.getPushContent()));
        }

        // Reports the push as unhandled under the contract in the Javadoc above, even after the
        // event has been posted.
        return false;
    }


    /**
     * 接收服务器推送的通知启动App消息。
     *
     * @param context 应用上下文。 Application context.
     * @param message 通知消息。 Notification message.
     * @return 如果您处理了该推送消息则返回true，否则返回false。
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message) {
        return false;
    }

}

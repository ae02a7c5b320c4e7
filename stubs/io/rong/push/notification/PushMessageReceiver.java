/*
 * Stand-in for the RongCloud IM SDK (io.rong.push.notification): receives push notification
 * broadcasts. The intent carries the PushNotificationMessage as the "message" extra and the
 * PushType name as "pushType"; ACTION_CLICKED marks a tapped notification, ACTION_ARRIVED (or any
 * other action) an arrived one. What the app leaves to the SDK (its method returns false) is done
 * here: an arrived message is posted as a notification whose tap comes back as ACTION_CLICKED, and
 * a tap opens the message's conversation (rong://<package>/conversation/<type>?targetId&title).
 */
package io.rong.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import io.rong.push.PushType;

import java.util.Locale;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    private static final String CHANNEL = "rong_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra("message");
        if (message == null) {
            return;
        }
        String type = intent.getStringExtra("pushType");
        PushType pushType = type == null ? PushType.RONG : PushType.valueOf(type);
        if (ACTION_CLICKED.equals(intent.getAction())) {
            if (!onNotificationMessageClicked(context, pushType, message)) {
                openConversation(context, message);
            }
        } else if (!onNotificationMessageArrived(context, pushType, message)) {
            notify(context, pushType, message);
        }
    }

    /** Returns true when the app has handled the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    /** One notification a sender: the latest message replaces the one before. */
    private static void notify(Context context, PushType pushType, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(ACTION_CLICKED).setPackage(context.getPackageName())
                .putExtra("message", message).putExtra("pushType", pushType.name());
        int id = String.valueOf(message.getSenderId()).hashCode();
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getSenderName())
                .setContentText(message.getPushContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private static void openConversation(Context context, PushNotificationMessage message) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(message.getConversationType().name().toLowerCase(Locale.ROOT))
                .appendQueryParameter("targetId", message.getSenderId())
                .appendQueryParameter("title", message.getSenderName()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

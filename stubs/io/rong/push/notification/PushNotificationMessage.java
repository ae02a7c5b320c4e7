/*
 * Stand-in for the RongCloud IM SDK (io.rong.push.notification): a pushed notification of a
 * message: its conversation type, sender and text.
 */
package io.rong.push.notification;

import android.net.Uri;

import io.rong.push.RongPushClient;

import java.io.Serializable;

/**
 * This stub is Serializable, and its fields are set only through this constructor. The SDK's class
 * is Parcelable and has setters.
 */
public class PushNotificationMessage implements Serializable {
    private final RongPushClient.ConversationType conversationType;
    private final String senderId;
    private final String senderName;
    private final String senderPortrait;
    private final String pushContent;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String senderId,
                                   String senderName, String senderPortrait, String pushContent) {
        this.conversationType = conversationType;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderPortrait = senderPortrait;
        this.pushContent = pushContent;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Uri getSenderPortrait() {
        return senderPortrait == null ? null : Uri.parse(senderPortrait);
    }

    public String getPushContent() {
        return pushContent;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{" + conversationType + " from " + senderId + " (" + senderName + "): " + pushContent + "}";
    }
}

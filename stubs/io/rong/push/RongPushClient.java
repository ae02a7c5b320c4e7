/*
 * Stand-in for the RongCloud IM SDK (io.rong.push): holds the push configuration set before
 * RongIM.init. No push server exists here; notifications reach a PushMessageReceiver only as
 * broadcasts sent in this process.
 */
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    /** Conversation type of a pushed message. */
    public enum ConversationType { PRIVATE, GROUP, CHATROOM, SYSTEM }

    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}

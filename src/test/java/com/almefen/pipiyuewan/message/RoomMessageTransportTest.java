/*
 * Drives the IM client end to end inside the test. It starts RongIM, registers the two room
 * message types and records every received content in a list. It then connects, joins chat room r1
 * and feeds in one text message and one gift message as if from sender 8. Finally it checks the
 * decoded fields on the received contents.
 */
package com.almefen.pipiyuewan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Room messages sent by the server reach the app through the IM as encode() bytes decoded by the
 * registered type; the fields the room reads must survive that trip.
 */
@RunWith(AppTestRunner.class)
public class RoomMessageTransportTest {

    @Test
    public void roomMessagesKeepWhatTheRoomReads() {
        RongIM.init(RuntimeEnvironment.getApplication(), "key");
        RongIM.registerMessageType(RoomTextMessage.class);
        RongIM.registerMessageType(RoomGiftMessage.class);
        List<MessageContent> received = new ArrayList<>();
        // ArrayList.add returns true, so the listener reports true for each message it records.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                return received.add(message.getContent());
            }
        });
        // The token has the uid-colon form that the login test expects of a rongToken.
        RongIM.connect("7:token", null);
        RongIM.getInstance().joinChatRoom("r1", -1, null);

        RongIMClient client = RongIMClient.getInstance();
        // Only the text message's simulated delivery has its result checked; the gift's is not.
        assertTrue(client.simulateIncomingMessage(Conversation.ConversationType.CHATROOM, "r1", "8",
                RoomTextMessage.obtain(8, "A", "hi [/u1F600]")));
        client.simulateIncomingMessage(Conversation.ConversationType.CHATROOM, "r1", "8",
                RoomGiftMessage.obtain("A", "B", "個", 2, "rose", "icon", "$A送$B", 1, 8, 9, "9,10", "anim", 2, "{}"));
        // Runs what is queued on the main looper so deliveries posted there reach the listener
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Two messages were sent, so two contents are expected, in sending order: the text at
        // index 0 and the gift at index 1.
        assertEquals(2, received.size());
        // the emoji code goes over the wire as the character itself
        assertEquals("hi \uD83D\uDE00", ((RoomTextMessage) received.get(0)).getMsg());
        RoomGiftMessage gift = (RoomGiftMessage) received.get(1);
        assertEquals("9,10", gift.getToUids());
        assertEquals(2, gift.getCount());
        assertEquals("{}", gift.getGiftCountMap());
    }
}

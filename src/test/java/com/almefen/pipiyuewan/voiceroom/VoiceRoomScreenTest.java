package com.almefen.pipiyuewan.voiceroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.testutil.RoomScreenTest;
import com.almefen.pipiyuewan.testutil.RoomScreens;
import com.almefen.pipiyuewan.testutil.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The room screen as the app opens it: creating a room and entering it, then chatting there. */
public class VoiceRoomScreenTest extends RoomScreenTest {
    @Test
    public void createARoomAndEnterIt_anEmptyNameIsRefused() {
        CreateVoiceRoomActivity create = Robolectric.buildActivity(CreateVoiceRoomActivity.class).setup().get();
        View go = create.findViewById(R.id.tv_button_create_room);
        ((EditText) create.findViewById(R.id.et_room_topic)).setText("聊天");
        go.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("房間名不能為空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        String name = "新房" + (me.uid % 1000);
        ((EditText) create.findViewById(R.id.et_room_name)).setText(name);
        go.performClick();
        Intent[] started = new Intent[1];
        TestBackend.await(() -> (started[0] = shadowOf(create).getNextStartedActivity()) != null);
        assertEquals(NewVoiceRoomActivity.class.getName(), started[0].getComponent().getClassName());
        RoomStore.Room room = store.rooms.room(started[0].getStringExtra("roomId"));
        assertEquals(me.uid, room.owUid);
        assertTrue(create.isFinishing());

        NewVoiceRoomActivity screen = RoomScreens.openRoom(started[0]);
        assertEquals(name, ((TextView) screen.findViewById(R.id.tv_room_title)).getText().toString());
        assertEquals(me.uid, VoiceRoomCore.INSTANCE.getRoomOwId());
    }

    @Test
    public void aChatLineSentShowsInTheChatList() {
        Store.UserRecord owner = store.newUser();
        RoomStore.Room room = store.rooms.create(owner.uid, "聊天房", "", 1);
        Intent intent = new Intent().putExtra("roomId", String.valueOf(room.roomId));
        NewVoiceRoomActivity screen = RoomScreens.openRoom(intent);

        screen.findViewById(R.id.tv_button_send_text).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_voice_room_text)).setText("大家好");
        dialog.findViewById(R.id.button_voice_room_text_sent).performClick();
        RecyclerView chat = screen.findViewById(R.id.voice_room_chat);
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            RoomScreens.layout(chat);
            return RoomScreens.shows(chat, "大家好");
        });
    }

}

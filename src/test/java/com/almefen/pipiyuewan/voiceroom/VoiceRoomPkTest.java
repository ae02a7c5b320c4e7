/*
 * A Robolectric test for a room PK. As owner, me picks itself for group A and the seated guest for
 * group B, then sets a 2 s duration by dragging a wheel picker and starts the PK. The test then
 * follows the room's PK view from running to ended and checks the row in the PK history.
 * dialogView() looks dialogs up by fragment tag after idling the looper, so their transactions
 * have run. drag() sends touches that end without speed, so the wheel settles on the row it
 * reached.
 */
package com.almefen.pipiyuewan.voiceroom;

import static com.almefen.pipiyuewan.testutil.RoomScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.testutil.RoomScreenTest;
import com.almefen.pipiyuewan.testutil.RoomScreens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.voiceroom.widget.RoomPkMemberSelectDialog;
import com.almefen.pipiyuewan.voiceroom.widget.RoomPkTimeSelectDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A PK in a room: the owner sets it up, the room shows it running and ended, the history lists it. */
public class VoiceRoomPkTest extends RoomScreenTest {
    private static View dialogView(FragmentActivity screen, String tag) {
        // Idling runs the pending fragment transaction that adds the dialog; before that,
        // findFragmentByTag returns null.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Drags the wheel by rows (positive: to later items) and lets go without a fling. */
    private static void drag(WheelPicker wheel, int rows) {
        // An exact width of 300 px and an unspecified height let the wheel take its natural
        // height; one row is taken as a fifth of that height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float rowHeight = wheel.getMeasuredHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        float y = 1000;
        // The finger moves up by rows × rowHeight to reach later items. For example, a 200 px
        // height gives rowHeight 40, and rows -28 then give end = 1000 + 1120 = 2120, a move down
        // towards earlier items.
        float end = y - rows * rowHeight;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Two moves to the same point one second apart, and the up one second later, leave no
        // speed at release, so no fling carries the wheel further.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 100, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 100, end, 0));
    }

    private Intent openStartPkPage(NewVoiceRoomActivity screen) {
        screen.findViewById(R.id.iv_button_more_func).performClick();
        RoomScreens.clickRow(screen.findViewById(R.id.func_recycler_list), "PK");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VoiceRoomStartPkActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theOwnerStartsAPk_theRoomShowsItToItsEnd_andThePkHistoryListsIt() {
        Store.UserRecord guest = store.newUser();
        guest.nick = "客" + guest.uid;
        RoomStore.Room room = store.rooms.create(me.uid, "PK房", "", 1);
        // The guest is put on seat 1 while holding store.rooms' monitor.
        synchronized (store.rooms) {
            room.seats.get(1).uid = guest.uid;
        }
        NewVoiceRoomActivity screen = RoomScreens.enterFromHome(room.roomId);
        // The setup screen is opened only after the seat info is cached, including the owner's
        // seat.
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.getCacheRoomSeatInfo() != null
                && VoiceRoomCore.INSTANCE.getCacheRoomSeatInfo().getSeat_ow() != null);

        Intent startPk = openStartPkPage(screen);
        VoiceRoomStartPkActivity setup = Robolectric.buildActivity(VoiceRoomStartPkActivity.class, startPk)
                .setup().get();
        setup.findViewById(R.id.iv_group_a_bg).performClick();
        View members = dialogView(setup, RoomPkMemberSelectDialog.TAG);
        // member_0 is the owner, whose nick is then asserted for group A; member_1 is the guest,
        // asserted for group B.
        members.findViewById(R.id.pk_member_0).performClick();
        members.findViewById(R.id.tv_cancel).performClick();
        setup.findViewById(R.id.iv_group_b_bg).performClick();
        members = dialogView(setup, RoomPkMemberSelectDialog.TAG);
        members.findViewById(R.id.pk_member_0).performClick(); // taken by group A: stays out of B
        members.findViewById(R.id.pk_member_1).performClick();
        members.findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(me.nick, text(setup.getWindow().getDecorView(), R.id.tv_group_a_member_nick));
        assertEquals(guest.nick, text(setup.getWindow().getDecorView(), R.id.tv_group_b_member_nick));

        setup.findViewById(R.id.v_pk_time_bg).performClick();
        View time = dialogView(setup, RoomPkTimeSelectDialog.TAG);
        drag(time.findViewById(R.id.sec_wheel_picker), -28); // 30 s -> 2 s
        time.findViewById(R.id.tv_confirm).performClick();
        assertEquals("0分2秒", text(setup.getWindow().getDecorView(), R.id.tv_pk_time));
        // Starting the PK finishes the setup screen.
        setup.findViewById(R.id.tv_button_start_pk).performClick();
        TestBackend.await(setup::isFinishing);

        View pkView = screen.findViewById(R.id.voice_room_pk_view);
        // While it runs, the PK shows as the mini view. After 2 s the left-time text reads 已結束 and
        // the view switches to its max form.
        TestBackend.await(() -> pkView.findViewById(R.id.cl_pk_mini_view).getVisibility() == View.VISIBLE);
        assertEquals(me.nick, text(pkView, R.id.tv_group_a_name_mini));
        assertEquals(guest.nick, text(pkView, R.id.tv_group_b_name_mini));
        TestBackend.await(() -> "已結束".equals(text(pkView, R.id.tv_pk_left_time)));
        assertEquals(View.VISIBLE, pkView.findViewById(R.id.cl_pk_max_view).getVisibility());
        assertEquals(View.GONE, pkView.findViewById(R.id.cl_pk_mini_view).getVisibility());

        VoiceRoomStartPkActivity again = Robolectric.buildActivity(VoiceRoomStartPkActivity.class,
                openStartPkPage(screen)).setup().get();
        // The history is reached from a second setup screen. Its first row must show the owner in
        // group A, with the guest also listed.
        again.findViewById(R.id.iv_goto_pk_history).performClick();
        Intent history = shadowOf(again).getNextStartedActivity();
        VoiceRoomPkHistoryActivity list = Robolectric.buildActivity(VoiceRoomPkHistoryActivity.class, history)
                .setup().get();
        RecyclerView rows = list.findViewById(R.id.pk_history_list);
        TestBackend.await(() -> {
            RoomScreens.layout(rows);
            return RoomScreens.shows(rows, guest.nick);
        });
        assertEquals(me.nick, text(rows.getChildAt(0), R.id.tv_group_a_name));
        assertEquals("按用戶數量PK", text(rows.getChildAt(0), R.id.tv_pk_type));
    }
}

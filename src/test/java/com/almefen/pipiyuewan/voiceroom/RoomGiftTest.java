package com.almefen.pipiyuewan.voiceroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.RoomScreens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.voiceroom.giftpanel.GiftPanelFragment;
import com.almefen.pipiyuewan.voiceroom.roomgiftrecord.VoiceRoomGiftListRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What is played in a joined room besides seats and chat: gifts, theme, mic decorations and expressions, the activity bar. */
@RunWith(AppTestRunner.class)
public class RoomGiftTest {
    private final Store store = TestBackend.get().store();
    private Store.UserRecord me;

    @Before
    public void logIn() {
        me = RoomScreens.login(store);
    }

    @After
    public void tearDown() throws Exception {
        RoomScreens.leave();
    }

    /** Enters the owner's room as a guest, with the owner in the room and the other user on seat 1. */
    private NewVoiceRoomActivity enterRoomOf(Store.UserRecord owner, Store.UserRecord seated) {
        RoomStore.Room room = store.rooms.create(owner.uid, "禮物房", "", 1);
        room.members.add(owner.uid);
        room.members.add(seated.uid);
        room.seats.get(1).uid = seated.uid;
        return RoomScreens.openRoom(new Intent().putExtra("roomId", String.valueOf(room.roomId)));
    }

    private static void await(View view, String text) {
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            RoomScreens.layout(view);
            return RoomScreens.shows(view, text);
        });
    }

    /** Opens the gift panel, picks the named gift, the amount and every receiver, and sends. */
    private void sendGift(NewVoiceRoomActivity screen, String giftName, int amount) {
        screen.findViewById(R.id.gift_package_panel).performClick();
        ShadowLooper.idleMainLooper();
        GiftPanelFragment panel = (GiftPanelFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(GiftPanelFragment.TAG);
        View view = panel.getView();
        ViewPager gifts = view.findViewById(R.id.new_pager);
        View[] cell = new View[1];
        TestBackend.await(() -> {
            GridView grid = gifts.findViewById(R.id.lp_item_topic_view) == null ? null
                    : (GridView) ((ViewPager) gifts.findViewById(R.id.topicPager)).getChildAt(0);
            if (grid == null) {
                return false;
            }
            ListAdapter cells = grid.getAdapter();
            for (int i = 0; i < cells.getCount(); i++) {
                if (giftName.equals(((VoiceRoomGiftInfo) cells.getItem(i)).getName())) {
                    cell[0] = cells.getView(i, null, grid);
                }
            }
            return cell[0] != null;
        });
        cell[0].performClick();
        view.findViewById(R.id.select_all).performClick();
        view.findViewById(R.id.btn_amount).performClick();
        RecyclerView amounts = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RoomScreens.layout(amounts);
        for (int i = 0; i < amounts.getChildCount(); i++) {
            View row = amounts.getChildAt(i);
            if (RoomScreens.shows(row, String.valueOf(amount))) {
                row.findViewById(R.id.ll_item_root).performClick();
                break;
            }
        }
        view.findViewById(R.id.btn_send_gift).performClick();
    }

    @Test
    public void aGiftSentToTheOwnerIsPaidShownAndRecorded_aGiftTooDearIsRefused() {
        me.chargeBalance = 250;
        Store.UserRecord owner = store.newUser();
        owner.nick = "房主" + owner.uid;
        Store.UserRecord guest = store.newUser();
        NewVoiceRoomActivity screen = enterRoomOf(owner, guest);

        sendGift(screen, "愛心", 10);
        TestBackend.await(() -> me.chargeBalance == 50);
        assertEquals(100, owner.commissionBalance);
        assertEquals(100, guest.commissionBalance);
        View marquee = screen.findViewById(R.id.ts_gift_broadcast_marquee);
        await(marquee, "愛心");

        marquee.performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(VoiceRoomGiftListRecordActivity.class.getName(), record.getComponent().getClassName());
        VoiceRoomGiftListRecordActivity list = Robolectric.buildActivity(VoiceRoomGiftListRecordActivity.class, record)
                .setup().get();
        await(list.findViewById(R.id.recycler_view), owner.nick);

        sendGift(screen, "跑車", 1);
        TestBackend.await(() -> "餘額不足，請先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, me.chargeBalance);
    }
}

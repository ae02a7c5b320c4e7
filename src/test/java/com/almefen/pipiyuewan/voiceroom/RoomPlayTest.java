/*
 * Robolectric tests that drive a joined room's screen by taps, then check both the UI and the test
 * backend's store: gift sending and its balances, room themes, seat decorations, mic expressions,
 * entry effects and the activity page's web bridge. Each test builds a room in the inherited store
 * with room() and opens it with enter() as the home screen would. It then acts on views and polls
 * with TestBackend.await while the main looper advances, because backend replies and UI updates
 * arrive later. The store, the logged-in user me and the VoiceRoomCore singleton are the shared
 * state that assertions read after each action.
 */
package com.almefen.pipiyuewan.voiceroom;

import static org.junit.Assert.assertEquals;
import static com.almefen.pipiyuewan.testutil.RoomScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.backend.RoomStore;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecorationInfo;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestService;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.testutil.RoomScreenTest;
import com.almefen.pipiyuewan.testutil.RoomScreens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.voiceroom.giftpanel.GiftPanelFragment;
import com.almefen.pipiyuewan.voiceroom.roomgiftrecord.VoiceRoomGiftListRecordActivity;
import com.almefen.pipiyuewan.voiceroom.widget.dialog.WebBarFragment2;

import com.opensource.svgaplayer.SVGAImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * What is played in a joined room besides seats and chat: gifts, theme, mic decorations and
 * expressions, the mount and nameplate one enters with, the activity bar.
 */
public class RoomPlayTest extends RoomScreenTest {
    /**
     * Goes through RoomScreens.enterFromHome with the room's id, so the screen is opened on the
     * same path the home screen uses.
     */
    private static NewVoiceRoomActivity enter(RoomStore.Room room) {
        return RoomScreens.enterFromHome(room.roomId);
    }

    /** A room of owner's with the owner in it and, when seated is given, that user on seat 1. */
    private RoomStore.Room room(Store.UserRecord owner, Store.UserRecord seated) {
        // Membership and the seat are written straight into the stored room before entering, so
        // the screen finds the owner, and the seated user, already present.
        RoomStore.Room room = store.rooms.create(owner.uid, "房" + owner.uid, "", 1);
        room.members.add(owner.uid);
        if (seated != null) {
            room.members.add(seated.uid);
            // Seats are addressed by seat number. Putting the second user on seat 1 gives
            // sendGift's select_all a second receiver next to the owner.
            room.seats.get(1).uid = seated.uid;
        }
        return room;
    }

    /** Opens the owner's more-functions area and in it the themes. */
    private static void openThemes(NewVoiceRoomActivity screen, View bottom) {
        screen.findViewById(R.id.iv_button_more_func).performClick();
        // The theme entry appears only after the more-functions area has rendered, so its text is
        // polled for before the tap.
        await(bottom, "房間主題");
        tap(bottom, "房間主題");
    }

    private static void await(View view, String text) {
        TestBackend.await(() -> {
            // Each poll advances the main looper by 100 ms and lays the view out again. Posted
            // updates and delayed animations then progress, and RoomScreens.shows can see newly
            // bound text.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            RoomScreens.layout(view);
            return RoomScreens.shows(view, text);
        });
    }

    /** Opens the gift panel, picks the named gift on any tab, the amount and every receiver, and sends. */
    private void sendGift(NewVoiceRoomActivity screen, String giftName, int amount) {
        // Opening the panel commits GiftPanelFragment. Idling the main looper lets that commit
        // run, so findFragmentByTag can find the fragment.
        screen.findViewById(R.id.gift_package_panel).performClick();
        ShadowLooper.idleMainLooper();
        GiftPanelFragment panel = (GiftPanelFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(GiftPanelFragment.TAG);
        View view = panel.getView();
        ViewPager gifts = view.findViewById(R.id.new_pager);
        // A one-element array, so the lambda below can store the found cell. It stays null until
        // the gift pages have been created and bound.
        View[] cell = new View[1];
        TestBackend.await(() -> {
            // Every tab page is searched. A page without topicPager, or whose grid has no adapter
            // yet, is skipped by the null checks. When several cells carry the name, the last
            // match is kept.
            for (int page = 0; page < gifts.getChildCount(); page++) {
                ViewPager topics = gifts.getChildAt(page).findViewById(R.id.topicPager);
                GridView grid = topics == null ? null : (GridView) topics.getChildAt(0);
                ListAdapter cells = grid == null ? null : grid.getAdapter();
                for (int i = 0; cells != null && i < cells.getCount(); i++) {
                    if (giftName.equals(((VoiceRoomGiftInfo) cells.getItem(i)).getName())) {
                        // With a null convertView, getView asks the adapter for a new cell view
                        // bound to that gift, and that view is what gets clicked.
                        cell[0] = cells.getView(i, null, grid);
                    }
                }
            }
            return cell[0] != null;
        });
        cell[0].performClick();
        // select_all marks every listed receiver, so with room(owner, guest) the gift goes to both
        // the owner and the guest.
        view.findViewById(R.id.select_all).performClick();
        view.findViewById(R.id.btn_amount).performClick();
        // The amount chooser opens as a popup window whose content view is the RecyclerView of
        // amounts. That list needs a layout pass before its rows exist as children.
        RecyclerView amounts = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RoomScreens.layout(amounts);
        // Rows are matched by the number shown in tv_num. If no row shows the amount, no row is
        // clicked.
        for (int i = 0; i < amounts.getChildCount(); i++) {
            View row = amounts.getChildAt(i);
            if (String.valueOf(amount).equals(RoomScreens.text(row, R.id.tv_num))) {
                row.findViewById(R.id.ll_item_root).performClick();
                break;
            }
        }
        view.findViewById(R.id.btn_send_gift).performClick();
    }

    @Test
    public void aGiftSentToTheOwnerIsPaidShownAndRecorded_aGiftTooDearIsRefused() {
        // Worked numbers: 10 of 愛心 sent to two receivers takes the balance from 250 to 50. That is
        // 200 spent, or 10 per gift per receiver, and each receiver's commission balance becomes
        // 100.
        me.chargeBalance = 250;
        Store.UserRecord owner = store.newUser();
        owner.nick = "房主" + owner.uid;
        Store.UserRecord guest = store.newUser();
        NewVoiceRoomActivity screen = enter(room(owner, guest));

        sendGift(screen, "愛心", 10);
        TestBackend.await(() -> me.chargeBalance == 50);
        assertEquals(100, owner.commissionBalance.intValue());
        assertEquals(100, guest.commissionBalance.intValue());
        View marquee = screen.findViewById(R.id.ts_gift_broadcast_marquee);
        await(marquee, "愛心");

        // Tapping the gift marquee starts the gift record screen. That screen is built from the
        // exact started intent, and its list must show the owner's nick.
        marquee.performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(VoiceRoomGiftListRecordActivity.class.getName(), record.getComponent().getClassName());
        VoiceRoomGiftListRecordActivity list = Robolectric.buildActivity(VoiceRoomGiftListRecordActivity.class, record)
                .setup().get();
        await(list.findViewById(R.id.recycler_view), owner.nick);

        // With 50 left, one 跑車 is refused with the top-up toast and the balance stays at 50, so a
        // refused send charges nothing.
        sendGift(screen, "跑車", 1);
        TestBackend.await(() -> "餘額不足，請先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, me.chargeBalance);
    }

    @Test
    public void theSenderOfAMagicGiftSeesTheOverlayOfTheGiftsSent() {
        me.chargeBalance = 99;
        NewVoiceRoomActivity screen = enter(room(store.newUser(), null));
        sendGift(screen, "魔法棒", 1);
        ShadowChoreographer.setPaused(true); // animations run as the clock goes, not at once
        // The view layout_send_magic_gift exists on the screen only after the send, so it is
        // polled for while the looper advances.
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return screen.findViewById(R.id.layout_send_magic_gift) != null;
        });
    }

    @Test
    public void theOwnerSetsARoomThemeAndTurnsItOff() {
        // me owns the room, so the more-functions area offers the theme settings.
        RoomStore.Room room = room(me, null);
        NewVoiceRoomActivity screen = enter(room);
        View bottom = screen.findViewById(R.id.voice_room_bottom_area);

        openThemes(screen, bottom);
        await(bottom, "星空");
        tap(bottom, "星空");
        // Both the stored room and VoiceRoomCore's cached room info must hold theme 11 for 星空: the
        // change reached the backend and the client's cache.
        TestBackend.await(() -> room.themeId == 11 && VoiceRoomCore.INSTANCE.getCacheRoomInfo().themeId == 11);
        assertEquals("設置主題成功", ShadowToast.getTextOfLatestToast());

        // Once a theme is set, reopening the themes shows tv_close_theme_button. Turning the theme
        // off returns themeId to 0 in both places.
        openThemes(screen, bottom);
        View off = screen.findViewById(R.id.tv_close_theme_button);
        TestBackend.await(() -> off.getVisibility() == View.VISIBLE);
        off.performClick();
        TestBackend.await(() -> room.themeId == 0 && VoiceRoomCore.INSTANCE.getCacheRoomInfo().themeId == 0);
        assertEquals("關閉主題成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerDecoratesASeatAndSaves() {
        RoomStore.Room room = room(me, null);
        room.themeId = 11; // its mic decorations are group 10005
        NewVoiceRoomActivity screen = enter(room);
        View bottom = screen.findViewById(R.id.voice_room_bottom_area);

        openThemes(screen, bottom);
        // mic_decoration_button_bg puts the seat list into edit mode, where each seat shows
        // iv_seat_in_edit_mode.
        screen.findViewById(R.id.mic_decoration_button_bg).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView seats = screen.findViewById(R.id.voice_room_seat_list);
        RoomScreens.layout(seats);
        View firstSeatEdit = seats.getChildAt(0).findViewById(R.id.iv_seat_in_edit_mode);
        assertEquals(View.VISIBLE, firstSeatEdit.getVisibility());
        // The seat list's first child is seat 1. Editing it, choosing 光環 and saving must give one
        // decoration with index 1 and id 31 in the cache, and one entry in the stored room.
        firstSeatEdit.performClick();
        await(bottom, "光環");
        tap(bottom, "光環");
        screen.findViewById(R.id.tv_button_save_mic_decoration).performClick();

        TestBackend.await(() -> !FP.empty(VoiceRoomCore.INSTANCE.getCacheRoomInfo().microDecorates));
        VoiceRoomMicDecorationInfo saved = VoiceRoomCore.INSTANCE.getCacheRoomInfo().microDecorates.get(0);
        assertEquals(1, saved.index);
        assertEquals(31, saved.id);
        assertEquals(1, room.microDecorates.size());
    }

    @Test
    public void aSeatedUserShowsAMicExpressionOnTheSeat() throws Exception {
        // Builds a minimal SVGA file: a zip whose movie.spec describes an 80×80 movie of 200
        // frames at 20 fps. That is 10 s, so the animation is still running when it is checked.
        File svga = File.createTempFile("clap", ".svga");
        svga.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(svga))) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write("{\"movie\":{\"viewBox\":{\"width\":80,\"height\":80},\"fps\":20,\"frames\":200}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Mic expression 21's link is pointed at the local file's URI, so the player loads this
        // movie.
        store.rooms.ad(RoomStore.GROUP_MIC_EXPRESSIONS, 21).put("link", svga.toURI().toString());
        NewVoiceRoomActivity screen = enter(room(store.newUser(), me));
        // The expression is shown on a seat, so the test first waits until VoiceRoomCore reports
        // that me holds one.
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.isMyInSeat());

        screen.findViewById(R.id.iv_button_open_mic_expression).performClick();
        View bottom = screen.findViewById(R.id.voice_room_bottom_area);
        await(bottom, "鼓掌");
        tap(bottom, "鼓掌");
        RecyclerView seats = screen.findViewById(R.id.voice_room_seat_list);
        RoomScreens.layout(seats);
        // Seat 1 is the seat list's first child. Its SVGAImageView plays the expression, and
        // isAnimating is polled until playback starts.
        SVGAImageView expression = seats.getChildAt(0).findViewById(R.id.vip_mic_expression_view);
        TestBackend.await(expression::isAnimating);
    }

    @Test
    public void enteringWithAMountAndANameplateInUseShowsTheMountsBannerAndTheNameplateWithTheNick() {
        store.wallet.addPrivilege(me.uid, store.wallet.storeItem(1)).inUse = true; // the mount 跑車
        store.wallet.addPrivilege(me.uid, store.wallet.storeItem(5)).inUse = true; // a nameplate
        NewVoiceRoomActivity screen = enter(room(store.newUser(), null));
        // As in the magic-gift test, frames then follow the looper clock, so the banner and the
        // nameplate are still on screen when they are checked.
        ShadowChoreographer.setPaused(true);
        View banner = screen.findViewById(R.id.sync_banner);
        View nameplate = screen.findViewById(R.id.user_enter_admission_view);
        // The banner text joins me's nick, the mount's name and the entering phrase. The nameplate
        // view must show the nick.
        await(banner, me.nick + "騎着 跑車 進入房間");
        await(nameplate, me.nick);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, nameplate.getVisibility());
        // user_enter_mount_effect is the SVGAImageView that plays the mount's animation.
        TestBackend.await(((SVGAImageView) screen.findViewById(R.id.user_enter_mount_effect))::isAnimating);
    }

    /** Opens the room's activity page from its activity bar, as a tap on the bar does. */
    private WebView activityPage() {
        NewVoiceRoomActivity screen = enter(room(store.newUser(), null));
        View bar = screen.findViewById(R.id.cl_room_act_component);
        // The activity bar is hidden until it becomes visible, so the test waits for that before
        // tapping.
        TestBackend.await(() -> bar.getVisibility() == View.VISIBLE);

        // The bar holds a pager. After layout, the first child of its first page is the tappable
        // banner item.
        ViewGroup banner = screen.findViewById(R.id.room_act_vp);
        RoomScreens.layout(banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The tap adds WebBarFragment2. The first such fragment among the activity's fragments
        // supplies the WebView with id weView.
        WebBarFragment2 page = (WebBarFragment2) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WebBarFragment2).findFirst().get();
        return page.getView().findViewById(R.id.weView);
    }

    @Test
    public void theRoomActivityBarOpensTheActivityPage() {
        // The bar's item opens about:blank#room-activity, and the WebView records that URL as
        // loaded.
        assertEquals("about:blank#room-activity", shadowOf(activityPage()).getLastLoadedUrl());
    }

    @Test
    public void onlyAPageOfTheAppsServerGetsTheSessionToken() throws Exception {
        WebView web = activityPage(); // about:blank, not the app's server
        // bridge is the page's JavaScript interface. call is looked up by reflection and made
        // accessible, so it can be invoked even if the interface class isn't public.
        Object bridge = shadowOf(web).getJavascriptInterface("bridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // The message is a JSON array holding one string, which is itself a JSON object asking
        // module getToken to answer through callback got.
        String askToken = JSON.toJSONString(new String[] {"{\"module\":\"getToken\",\"callback\":\"got\"}"});
        // On about:blank the request gets no answer: the last loaded URL is still the activity
        // page, so no javascript: callback carried the token.
        call.invoke(bridge, "data", askToken);
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank#room-activity", shadowOf(web).getLastLoadedUrl());

        // After a page under RestService.REST_SERVER is loaded, the same request is answered by
        // loading javascript:got with the current JWT.
        web.loadUrl(RestService.REST_SERVER + "act");
        call.invoke(bridge, "data", askToken);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:got({\"token\":\"" + RestJWTAuthInterceptor.JWT + "\"})", shadowOf(web).getLastLoadedUrl());
    }
}

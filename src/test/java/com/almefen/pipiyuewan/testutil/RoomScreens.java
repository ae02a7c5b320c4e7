/*
 * Test helper for the room screen tests: logs a new stand-in user into the app (session token,
 * UserInfoManager, IM connection), enters a room from the home screen as its room list does (the
 * entry notice first: the stand-in seats only users who entered), opens NewVoiceRoomActivity for
 * a room and waits until it has joined (room and seat info loaded), waits for the next activity
 * started, lays a view tree out and finds a text in it, the list row showing it or taps it, and
 * leaves the room after a test.
 */
package com.almefen.pipiyuewan.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.voiceroom.NewVoiceRoomActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public final class RoomScreens {
    private RoomScreens() {
    }

    /** A new user of the stand-in, logged into the app as a registered user (with an avatar). */
    public static Store.UserRecord login(Store store) {
        Store.UserRecord me = store.newUser();
        me.nick = "我" + me.uid;
        Store.Session session = store.openSession(me.uid);
        RestJWTAuthInterceptor.JWT = session.token;
        User user = new User(me.uid);
        user.setNick(me.nick);
        user.setAvatar("avatar.png"); // a registered user has one
        UserInfoManager.getInstance().setUser(user);
        RongIM.connect(session.rongToken, null);
        return me;
    }

    /**
     * Enters the room from the home screen as its room list does (ActivityUtil sends the entry
     * notice, then starts the room screen), and opens the room screen over the paused home screen.
     */
    public static NewVoiceRoomActivity enter(ActivityController<HomeActivity> home, int roomId) {
        ActivityUtil.gotoNewVoiceRoomActivity(home.get(), String.valueOf(roomId), "");
        Intent intent = nextStarted(home.get());
        home.pause();
        return openRoom(intent);
    }

    /** The next activity the given one starts, waited for. */
    public static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        TestBackend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the room screen the intent names and waits until the room is entered. */
    public static NewVoiceRoomActivity openRoom(Intent intent) {
        NewVoiceRoomActivity screen = Robolectric.buildActivity(NewVoiceRoomActivity.class, intent).setup().get();
        String roomId = intent.getStringExtra("roomId");
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.getCacheRoomInfo() != null
                && VoiceRoomCore.INSTANCE.getCacheRoomSeatInfo() != null
                && RongIMClient.getInstance().isInChatRoom(roomId));
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Enters the room from HomeActivity as the app does (ActivityUtil.gotoNewVoiceRoomActivity:
     * room/enterVoiceRoom, then the room screen) and opens the room screen it starts.
     */
    public static NewVoiceRoomActivity enterFromHome(int roomId) {
        return enter(Robolectric.buildActivity(HomeActivity.class).setup(), roomId);
    }

    /** Leaves the room and logs out, for a test's @After. */
    public static void leave() throws Exception {
        VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
    }

    /** Lays the view out on a 1080 x 5000 screen (lists bind their rows then). */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** Lays the list out and gives its row that shows the text, or null. */
    public static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the list's row that shows the text; fails when no row shows it. */
    public static void clickRow(RecyclerView list, String text) {
        View row = row(list, text);
        if (row == null) {
            throw new AssertionError("no row shows " + text);
        }
        row.performClick();
    }

    /** The text of the parent's TextView with the id. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the view or one of its children is a TextView holding the text. */
    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The view itself or the first of its children that is a TextView holding the text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows text: the nearest view up from it that listens to clicks. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}

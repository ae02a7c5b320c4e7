/*
 * Test helper for the screen tests: makes stand-in users, logs the app in as one (server session and
 * UserInfoManager's user), waits for the next activity a screen starts, and lays out a list so
 * its rows exist as a user would see them.
 */
package com.almefen.pipiyuewan.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;

public final class Screens {
    private Screens() {
    }

    /** A new stand-in user whose nick is the given one followed by the uid. */
    public static Store.UserRecord user(Store store, String nick) {
        Store.UserRecord u = store.newUser();
        u.nick = nick + u.uid;
        return u;
    }

    /** The app's requests go out as u (a new session) and UserInfoManager holds u; returns the session. */
    public static Store.Session login(Store store, Store.UserRecord u) {
        Store.Session session = store.openSession(u.uid);
        RestJWTAuthInterceptor.JWT = session.token;
        User user = new User(u.uid);
        user.setNick(u.nick);
        UserInfoManager.getInstance().setUser(user);
        return session;
    }

    /** The next activity the screen starts, waiting for a reply that starts it. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        TestBackend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The list with this id in root, measured and laid out full-width and tall enough for all rows. */
    public static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}

package com.almefen.pipiyuewan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.MyBalanceActivity;
import com.almefen.pipiyuewan.activity.NewProfileActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** HomeActivity's me tab against the backend stand-in: the user and menu, the balance pages, the profile. */
@RunWith(AppTestRunner.class)
public class MeTabTest {
    private Store.UserRecord me;
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void setUp() {
        Store store = TestBackend.get().store();
        me = store.newUser();
        me.nick = "我" + me.uid;
        RestJWTAuthInterceptor.JWT = store.openSession(me.uid).token;
        User user = new User(me.uid);
        user.setNick(me.nick);
        UserInfoManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() throws Exception {
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
    }

    private View meTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.isOpenGift());
        ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(3).performClick();
        return home.getSupportFragmentManager().findFragmentByTag("home_tab_3").getView();
    }

    public static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    public static TextView text(View root, String s) {
        for (TextView t : texts(root, new ArrayList<>())) {
            if (t.getText().toString().equals(s)) {
                return t;
            }
        }
        return null;
    }

    /** The nearest clickable view holding the text: a menu row. */
    public static View row(View root, String s) {
        View v = text(root, s);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void meTabShowsTheUserAndItsMenu() {
        View tab = meTab();
        assertEquals(me.nick, ((TextView) tab.findViewById(R.id.mine_name)).getText().toString());
        for (String menu : new String[] {"我的礼物", "我的账户", "安全中心", "设置", "青少年模式"}) {
            assertTrue(menu, text(tab, menu) != null);
        }
    }

    @Test
    public void accountMenuOpensTheBalancePagesWithTheUsersBalances() {
        me.chargeBalance = 70;
        me.goldBalance = 33;
        me.commissionBalance = 9;
        row(meTab(), "我的账户").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MyBalanceActivity.class.getName(), opened.getComponent().getClassName());

        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class, opened).setup().get();
        View pages = balance.getWindow().getDecorView();
        TestBackend.await(() -> text(pages, "70") != null && text(pages, "33") != null && text(pages, "9") != null);
        assertEquals(3, balance.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void headerOpensTheUsersOwnProfile() {
        row(meTab(), me.nick).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(me.uid, opened.getLongExtra("uid_key", 0));
        Robolectric.buildActivity(NewProfileActivity.class, opened).setup();
    }
}

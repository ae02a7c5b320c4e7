/*
 * Drives HomeActivity's me tab and the pages it opens (balance, one's own and another user's
 * profile, and my gifts) against the backend that TestBackend starts once for the class. Each test
 * logs in a new user and sets fields on that Store record directly. It reaches pages by clicking
 * rows found by their visible text, builds the started activities with Robolectric and waits with
 * TestBackend.await for the asynchronously loaded views. Asserts then check both the views and the
 * same record, which the backend updates on save. The static helpers logIn, homeOnMeTab, meTab,
 * texts, text and row are not tied to an instance, and tearDown clears the login and app statics
 * after each test.
 */
package com.almefen.pipiyuewan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.GiftInfoActivity;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.MyBalanceActivity;
import com.almefen.pipiyuewan.activity.NewProfileActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.backend.WalletStore;
import com.almefen.pipiyuewan.bean.room.UserGiftInfoItem;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.Screens;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * HomeActivity's me tab against the backend stand-in: the user and menu, the balance pages, one's
 * own profile (edit and save, album), another user's profile, my gifts (and their paging).
 */
@RunWith(AppTestRunner.class)
public class MeTabTest {
    /**
     * A new user per test; tests write its balances and sex before opening pages and read back the
     * fields the backend changes.
     */
    private Store.UserRecord me;
    /**
     * Set by meTab(); ownProfile and myGifts read the intent that this activity started.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void setUp() {
        me = logIn();
    }

    /** A new stand-in user, logged in. */
    static Store.UserRecord logIn() {
        Store store = TestBackend.get().store();
        Store.UserRecord me = store.newUser();
        me.nick = "我" + me.uid;
        Screens.login(store, me);
        return me;
    }

    @After
    public void tearDown() throws Exception {
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
    }

    private View meTab() {
        home = homeOnMeTab();
        return meTab(home);
    }

    /** HomeActivity showing the me tab. */
    public static HomeActivity homeOnMeTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab is selected only after VoiceRoomCore reports isOpenGift, so the me tab is built
        // after that flag is set.
        TestBackend.await(() -> VoiceRoomCore.INSTANCE.isOpenGift());
        ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(3).performClick();
        return home;
    }

    static View meTab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("home_tab_3").getView();
    }

    /**
     * Walks the tree depth first and appends every TextView in child order; EditText and Button
     * subclass TextView, so they are collected too.
     */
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

    /**
     * Matches whole text exactly: looking for 70 would not find a view showing 70.00. Returns null
     * when nothing matches.
     */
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
            // The menu label is the failure message, so a failing run names the missing entry.
            assertTrue(menu, text(tab, menu) != null);
        }
    }

    @Test
    public void accountMenuOpensTheBalancePagesWithTheUsersBalances() {
        // The balances are set before the tab opens, and the pages must show them as the exact
        // texts 70, 33 and 9; BigDecimal.valueOf(9) has scale 0, so it prints as 9.
        me.chargeBalance = 70;
        me.goldBalance = 33;
        me.commissionBalance = BigDecimal.valueOf(9);
        row(meTab(), "我的账户").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MyBalanceActivity.class.getName(), opened.getComponent().getClassName());

        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class, opened).setup().get();
        View pages = balance.getWindow().getDecorView();
        TestBackend.await(() -> text(pages, "70") != null && text(pages, "33") != null && text(pages, "9") != null);
        assertEquals(3, balance.getSupportFragmentManager().getFragments().size());
    }

    /** The me tab's header opens the profile of the logged-in user; shown once it has loaded. */
    private NewProfileActivity ownProfile() {
        // The header row is found by the logged-in user's nick.
        row(meTab(), me.nick).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(me.uid, opened.getLongExtra("uid_key", 0));
        return shownProfile(opened, me.nick);
    }

    private static NewProfileActivity shownProfile(Intent opened, String nick) {
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class, opened).setup().get();
        // The profile has loaded once nick_tv shows the expected nick.
        TestBackend.await(() -> nick.equals(field(profile, R.id.nick_tv)));
        return profile;
    }

    private static String field(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Picks a date (month from 0) in the profile's birthday dialog and confirms it. */
    private static void pickBirthday(Activity profile, int year, int month, int day) {
        // Clicking age_tv opens the date dialog; after the positive button, idling the main looper
        // applies the choice before the caller reads age_tv.
        profile.findViewById(R.id.age_tv).performClick();
        AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownProfileEditsNickBirthdayCityAndIntroAndSavesThem() {
        // Set on the record before loading; the save must keep 2, and the reopened profile must
        // show it as 男.
        me.sex = 2;
        NewProfileActivity profile = ownProfile();
        // The same action bar button toggles between editing and saving.
        profile.findViewById(R.id.action_bar_right_tv).performClick(); // 編輯
        ((EditText) profile.findViewById(R.id.nick_tv)).setText("新名字");
        ((EditText) profile.findViewById(R.id.location_tv)).setText("台北");
        ((EditText) profile.findViewById(R.id.favorite_tv)).setText("唱歌");
        // The current age text is kept to show that a refused date leaves it unchanged.
        String shown = field(profile, R.id.age_tv);
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH starts at 0, as DatePicker.updateDate expects, so it passes through
        // unchanged.
        pickBirthday(profile, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        assertTrue(ShadowToast.showedToast("請設置今天之前的日期")); // tomorrow is refused
        assertEquals(shown, field(profile, R.id.age_tv));
        // a birthday ten years back makes the user younger than 18: it is moved back to 18 years ago
        picked = Calendar.getInstance();
        pickBirthday(profile, picked.get(Calendar.YEAR) - 10, picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        picked.add(Calendar.YEAR, -18);
        // The expected text is today's date minus 18 years, in yyyy-MM-dd form.
        String birthday = new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime());
        assertEquals(birthday, field(profile, R.id.age_tv));

        profile.findViewById(R.id.action_bar_right_tv).performClick(); // 保存
        TestBackend.await(() -> ShadowToast.showedToast("保存成功"));
        // The home activity is still alive, and its me tab must pick up the new nick.
        TestBackend.await(() -> "新名字".equals(((TextView) meTab(home).findViewById(R.id.mine_name)).getText().toString()));
        assertEquals("新名字", UserInfoManager.getInstance().getUser().getNick());
        assertEquals("台北", me.city);
        assertEquals("唱歌", me.intro);
        assertEquals(2, me.sex);
        // me.birthday holds epoch milliseconds, formatted here the same way as the view.
        assertEquals(birthday, new SimpleDateFormat("yyyy-MM-dd").format(new Date(me.birthday)));
        // Rebuilding from the same intent reloads the profile, checking the saved values rather
        // than what remains in the edit fields.
        NewProfileActivity reopened = shownProfile(profile.getIntent(), "新名字");
        assertEquals("台北", field(reopened, R.id.location_tv));
        assertEquals("唱歌", field(reopened, R.id.favorite_tv));
        assertEquals(birthday, field(reopened, R.id.age_tv));
        assertEquals("男", field(reopened, R.id.sex_tv));
    }

    @Test
    public void ownProfileSaveRefusedByTheServerIsNotReportedAsSaved() {
        NewProfileActivity profile = ownProfile();
        profile.findViewById(R.id.action_bar_right_tv).performClick(); // 編輯
        ((EditText) profile.findViewById(R.id.nick_tv)).setText("新名字");
        RestJWTAuthInterceptor.JWT = "lapsed"; // the server answers errorCode 401
        profile.findViewById(R.id.action_bar_right_tv).performClick(); // 保存
        // The refused save shows the login prompt instead of the success toast.
        TestBackend.await(() -> ShadowToast.showedToast("請先登錄"));
        assertFalse(ShadowToast.showedToast("保存成功"));
    }

    /** The album tiles: children of the grid tagged with their picId. */
    private static List<View> albumTiles(Activity profile) {
        List<View> tiles = new ArrayList<>();
        ViewGroup grid = profile.findViewById(R.id.profile_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof Integer) {
                tiles.add(grid.getChildAt(i));
            }
        }
        return tiles;
    }

    @Test
    public void albumTakesAPickedPictureSetsItAsAvatarAndDeletesIt() throws IOException {
        NewProfileActivity profile = ownProfile();
        profile.findViewById(R.id.action_bar_right_tv).performClick(); // 編輯
        ViewGroup grid = profile.findViewById(R.id.profile_grid);
        // In edit mode, the last child of the grid is the add tile.
        grid.getChildAt(grid.getChildCount() - 1).performClick(); // the add tile
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_confirm).performClick(); // 從相冊選擇
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // A 60×60 JPEG written to the cache dir is returned as a file Uri with RESULT_OK,
        // answering the pick intent the dialog started.
        File picture = new File(profile.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Uploading is asynchronous; one tile means the picture is stored and shown.
        TestBackend.await(() -> albumTiles(profile).size() == 1);
        assertEquals(1, me.album.size());
        // The tile's tag equals the picId the backend recorded in the album.
        assertEquals((long) me.album.get(0), (long) (Integer) albumTiles(profile).get(0).getTag());
        albumTiles(profile).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_confirm).performClick(); // 設為頭像
        // The avatar URL ends with "/" + picId + ".jpg" once the picture is set as avatar.
        TestBackend.await(() -> me.avatar.endsWith("/" + me.album.get(0) + ".jpg"));

        albumTiles(profile).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_middle).performClick(); // 刪除
        // Both the tile and the album entry must disappear.
        TestBackend.await(() -> albumTiles(profile).isEmpty());
        assertTrue(me.album.isEmpty());
    }

    private static String firstGiftOnTheWall(Activity profile) {
        ViewGroup wall = profile.findViewById(R.id.gift_wall_layout);
        // Each wall child is tagged with its UserGiftInfoItem; the first child is the one sorted
        // to the top.
        return ((UserGiftInfoItem) wall.getChildAt(0).getTag()).getName();
    }

    @Test
    public void anotherUsersProfileShowsPrivilegesAndASortedGiftWall() {
        Store store = TestBackend.get().store();
        Store.UserRecord other = store.newUser();
        other.nick = "她" + other.uid;
        for (WalletStore.StoreItem item : store.wallet.storeItems) {
            // Every store item is granted, so the medal and mount lists have entries to show.
            store.wallet.addPrivilege(other.uid, item); // a mount 跑車, a medal 新人勳章, a halo
        }
        long now = System.currentTimeMillis();
        // Sorting by count puts 玫瑰 first (3 against 1); sorting by value puts 跑車 first (520
        // against 3).
        store.rooms.recordGiftSend(me.uid, other.uid, 1, 3, now); // 玫瑰 ×3, worth 3
        store.rooms.recordGiftSend(me.uid, other.uid, 3, 1, now); // 跑車 ×1, worth 520
        meTab();
        ActivityUtil.gotoUserProfileActivity(home, other.uid);
        NewProfileActivity profile = shownProfile(shadowOf(home).getNextStartedActivity(), other.nick);
        View medals = profile.findViewById(R.id.user_medal_list);
        View mounts = profile.findViewById(R.id.user_mounts_list);
        TestBackend.await(() -> text(medals, "新人勳章") != null && text(mounts, "跑車") != null);
        assertEquals("Lv.1", field(profile, R.id.tv_current_honer_level_2));

        // gift_tv opens the sort dialog, and it is opened again before each sort choice.
        profile.findViewById(R.id.gift_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.count_sort).performClick();
        assertEquals("玫瑰", firstGiftOnTheWall(profile));
        profile.findViewById(R.id.gift_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.value_sort).performClick();
        assertEquals("跑車", firstGiftOnTheWall(profile));
    }

    /** The me tab's "我的礼物" opens GiftInfoActivity: received gifts in page 0, sent in page 1. */
    private GiftInfoActivity myGifts() {
        row(meTab(), "我的礼物").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GiftInfoActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the started intent so GiftInfoActivity gets the same extras.
        return Robolectric.buildActivity(GiftInfoActivity.class, opened).setup().get();
    }

    @Test
    public void myGiftsListsTheGiftsReceivedAndSent() {
        Store store = TestBackend.get().store();
        Store.UserRecord friend = store.newUser();
        friend.nick = "友" + friend.uid;
        long now = System.currentTimeMillis();
        // The third argument is the gift id and the fourth the count.
        store.rooms.recordGiftSend(friend.uid, me.uid, 2, 4, now); // 愛心 ×4 to me
        store.rooms.recordGiftSend(me.uid, friend.uid, 3, 1, now); // 跑車 ×1 from me
        GiftInfoActivity gifts = myGifts();
        View received = gifts.getSupportFragmentManager().getFragments().get(0).getView();
        TestBackend.await(() -> text(received, "禮物：愛心 x4鑽石") != null);
        assertTrue(text(received, friend.nick) != null);
        ((ViewPager) gifts.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View sent = gifts.getSupportFragmentManager().getFragments().get(1).getView();
        TestBackend.await(() -> text(sent, "禮物：跑車 x1鑽石") != null);
        // The sent row shows the gift's price of 520.
        assertTrue(text(sent, "價格：520鑽") != null);
    }

    @Test
    public void myGiftsListsAReceivedGiftNoLongerInTheCatalogue() {
        Store.UserRecord friend = TestBackend.get().store().newUser();
        // Gift id 99 is not in the catalogue, yet the row still appears, with nothing after the
        // 禮物： label.
        TestBackend.get().store().rooms.recordGiftSend(friend.uid, me.uid, 99, 1, System.currentTimeMillis());
        View received = myGifts().getSupportFragmentManager().getFragments().get(0).getView();
        TestBackend.await(() -> text(received, "禮物：") != null);
    }

    @Test
    public void myGiftsLoadsTheSecondPageWhenItsEndShows() {
        Store store = TestBackend.get().store();
        Store.UserRecord fan = store.newUser();
        for (int i = 0; i < 21; i++) { // a page holds 20
            store.rooms.recordGiftSend(fan.uid, me.uid, 1, 1, System.currentTimeMillis());
        }
        RecyclerView list = myGifts().getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.room_list_view);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21); // and the footer
        // An exactly measured 1080×20000 list is tall enough to lay out every row, so the footer
        // becomes visible and triggers the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000); // the footer shows
        // The second page adds the 21st gift: 20 rows plus footer was 21, and 21 rows plus footer
        // is 22.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 22);
    }
}

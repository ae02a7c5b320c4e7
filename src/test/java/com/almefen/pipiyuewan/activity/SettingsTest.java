/*
 * Drives the settings screens under Robolectric against a running test backend and checks both
 * what the screens show and what the backend's Store recorded. Before each test a fresh user gets
 * an open session: its JWT goes into the interceptor's static field and the user into
 * UserInfoManager, and tearDown resets the shared singletons the screens write to. Screens are
 * reached as a user would reach them: open taps a row by its text, and follow builds whichever
 * activity was started next after checking its class. Work that crosses to the backend is awaited
 * with TestBackend.await, while main-looper tasks are run with idle.
 */
package com.almefen.pipiyuewan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.AppURLProvider;
import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.app.SystemInfoManager;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.core.room.YoungModeCore;
import com.almefen.pipiyuewan.fragment.young.YMPwdFindActivity;
import com.almefen.pipiyuewan.fragment.young.YMPwdProcessActivity;
import com.almefen.pipiyuewan.fragment.young.YoungModePopActivity;
import com.almefen.pipiyuewan.fragment.young.YoungPwdMode;
import com.almefen.pipiyuewan.apache.DigestUtils;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.service.DownloadService;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.YoungTipsConfig;

import static com.almefen.pipiyuewan.fragment.MeTabTest.homeOnMeTab;
import static com.almefen.pipiyuewan.fragment.MeTabTest.row;
import static com.almefen.pipiyuewan.fragment.MeTabTest.text;

/**
 * The settings screens, reached from HomeActivity's me tab by a logged-in user: the settings page
 * and its rows, security and login phone binding, the cache page, bug report and suggestion,
 * reports of a user and a room, the kept environment switch, young mode (open, close, reset,
 * time-limit dialog), the protocol pages and logout, against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    private Store store;
    /**
     * Created fresh in setUp, so its uid, and every number built from it, differs from other
     * tests' users.
     */
    private Store.UserRecord me;
    /**
     * Set by meTab; the report and young-mode tests start later screens from it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        store = TestBackend.get().store();
        TestBackend.resetAppStatics();
        me = store.newUser();
        // The session token goes into a static field, so it holds for the whole process until
        // replaced.
        RestJWTAuthInterceptor.JWT = store.openSession(me.uid).token;
        UserInfoManager.getInstance().setUser(new User(me.uid));
    }

    @After
    public void tearDown() throws Exception {
        // Drains tasks the test left on the main looper before the singletons beneath them are
        // reset.
        shadowOf(Looper.getMainLooper()).idle();
        // A version found by the update test would otherwise stay on the singleton for later
        // tests.
        SystemInfoManager.getInstance().newVersion = null;
        YoungModeCore.INSTANCE.clear();
        UserInfoManager.getInstance().setUser(null);
        TestBackend.resetAppStatics();
        ActivityUtil.homeActivity = null;
    }

    /** A mobile number of this test's own (the stand-in keeps every test's users). */
    private String mobile(int n) {
        // With n 3 and uid 42 this gives 13000000042: a 1, the digit n, then the uid padded to
        // nine digits; the uid keeps tests apart and n keeps one test's numbers apart.
        return String.format("1%d%09d", n, me.uid);
    }

    /** Taps the row showing text in from's window and builds the activity it starts, of type. */
    private static <T extends Activity> T open(Activity from, String text, Class<T> type) {
        // row finds the view showing text inside the decor view; clicking it starts the next
        // screen.
        row(from.getWindow().getDecorView(), text).performClick();
        return follow(from, type);
    }

    /** Builds the activity started next (by from or any other context), of type. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each start can be followed once; if
        // nothing was started it returns null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the started intent itself, so the extras the caller put in reach the new
        // activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** HomeActivity on its me tab. */
    private HomeActivity meTab() {
        // The result is also kept in home, since several tests later start from it without calling
        // meTab again.
        return home = homeOnMeTab();
    }

    private NewSettingActivity settings() {
        return open(meTab(), "设置", NewSettingActivity.class);
    }

    private static void type(Activity activity, int id, String s) {
        ((TextView) activity.findViewById(id)).setText(s);
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click runs whatever it posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the SMS code for mobile with the button getCode and types it into the field code. */
    private void smsCode(Activity activity, String mobile, int getCode, int code) {
        click(activity, getCode);
        // The code is read from the store, which is polled until the backend has recorded one for
        // this number.
        TestBackend.await(() -> store.lastSmsCode(mobile) != null);
        type(activity, code, store.lastSmsCode(mobile));
    }

    /** Answers the gallery pick the activity started with a fresh JPEG file. */
    static void pickPicture(Activity activity) throws IOException {
        // A blank 300x300 JPEG written to the activity's cache dir becomes the picked file.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Fails if the tap opened anything other than a pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the file URI, as if the gallery had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private JSONObject lastReport(Activity sent) {
        // The sending activity finishing is taken as the sign that its report went through; only
        // then is the newest entry read.
        TestBackend.await(sent::isFinishing);
        synchronized (store.reports) {
            // The newest entry is read while holding the list's monitor; on an empty list get(-1)
            // throws and the test fails.
            return store.reports.get(store.reports.size() - 1);
        }
    }

    @Test
    public void settingsPageOpensWithItsRowsEndingInLogout() {
        // Built directly, without the me tab.
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        // The rows are the children of setting_root's first child, and each row's label is its
        // mine_item_text view.
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_root)).getChildAt(0);
        assertTrue("rows shown", root.getChildCount() > 4);
        boolean hasLogout = false;
        for (int i = 0; i < root.getChildCount(); i++) {
            android.view.View text = root.getChildAt(i).findViewById(R.id.mine_item_text);
            // Rows without that text view are passed over by the null check.
            hasLogout |= text != null && "退出登錄".equals(((android.widget.TextView) text).getText().toString());
        }
        assertTrue(hasLogout);
    }

    @Test
    public void checkingForUpdatesFindsANewerVersionWhoseRowHandsItsFileToTheDownloadService() {
        // The update check is answered by the backend, so the toast naming the newer version is
        // waited for.
        row(settings().getWindow().getDecorView(), "檢查更新").performClick();
        TestBackend.await(() -> ShadowToast.showedToast("發現新版本 1.1.1")); // the app is 1.1.0
        // A page built after the check shows a row for the version found, and tapping it starts a
        // service rather than an activity.
        NewSettingActivity again = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        row(again.getWindow().getDecorView(), "新版本 : 1.1.1").performClick();
        Intent download = shadowOf(again).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The URL extra must be the one SystemInfoManager holds and must point at the test
        // backend.
        assertEquals(SystemInfoManager.getInstance().url, download.getStringExtra("url"));
        assertTrue(download.getStringExtra("url").startsWith(TestBackend.get().baseUrl()));
    }

    @Test
    public void switchingTheEnvironmentFromItsSettingsRowIsKept() {
        AppEnvSettingActivity env = open(settings(), "環境設置", AppEnvSettingActivity.class);
        // The current setting is read first, so the test can flip it either way and restore it at
        // the end.
        boolean wasTest = Env.INSTANCE.getEnvSetting(env);
        assertEquals(wasTest, ((RadioButton) env.findViewById(R.id.env_test)).isChecked());
        ((RadioButton) env.findViewById(wasTest ? R.id.env_product : R.id.env_test)).setChecked(true);
        env.findViewById(R.id.save_env_setting).performClick();
        // Saving applies at once: Env reads back the flipped value.
        assertEquals(!wasTest, Env.INSTANCE.getEnvSetting(env));

        AppEnvSettingActivity again = Robolectric.buildActivity(AppEnvSettingActivity.class).setup().get();
        // A page built afterwards shows the saved choice, so the setting outlives the activity
        // that saved it.
        assertEquals(!wasTest, ((RadioButton) again.findViewById(R.id.env_test)).isChecked());
        Env.INSTANCE.saveEnvSetting(wasTest, again); // the backend of later tests
    }

    /**
     * Each call stands for one complete entry on the password page.
     */
    private static void typePassword(Activity activity, String pwd) {
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the delayed clear
    }

    @Test
    public void youngModeOpensWithThePasswordTypedTwiceAndRefusesAMismatch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YMPwdProcessActivity.class)
                .putExtra("pwdMode", YoungPwdMode.SET);
        YMPwdProcessActivity pwd = Robolectric.buildActivity(YMPwdProcessActivity.class, intent).setup().get();
        typePassword(pwd, "1234");
        // The second entry swaps the last two digits, so the pair is refused with a toast and
        // young mode stays off.
        typePassword(pwd, "1243");
        assertTrue(ShadowToast.showedToast("二次输入密码不正确"));
        assertFalse(pwd.isFinishing());
        assertFalse(YoungModeCore.INSTANCE.isYoungerModel());

        typePassword(pwd, "1234");
        // Two matching entries finish the page; young mode turns on only after the backend
        // answers, hence the wait.
        typePassword(pwd, "1234");
        assertTrue(pwd.isFinishing());
        TestBackend.await(() -> YoungModeCore.INSTANCE.isYoungerModel());
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_root)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 2).performClick(); // the logout row, before customer service
        // Logout asks for confirmation in an AlertDialog, and the positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen's start is awaited with peek, which leaves the intent for the assertion
        // below.
        TestBackend.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityPhoneIsBoundWithAnSmsCodeThenReplacedAndAWrongCodeIsRefused() {
        NewSettingActivity settings = settings();
        // Two distinct numbers, both built from this test's uid.
        String first = mobile(3);
        String second = mobile(5);
        EditNumberActivity bind = open(settings, "修改密保手機", EditNumberActivity.class);
        type(bind, R.id.phone, first);
        smsCode(bind, first, R.id.get_code, R.id.code);
        // The real code is read back from the field smsCode filled in; a leading 0 turns it into a
        // code the backend must refuse.
        String code = ((TextView) bind.findViewById(R.id.code)).getText().toString();
        type(bind, R.id.code, "0" + code);
        click(bind, R.id.commit);
        TestBackend.await(() -> ShadowToast.showedToast("驗證碼錯誤或已過期"));
        // A refused code keeps the page open for another try.
        assertFalse(bind.isFinishing());
        type(bind, R.id.code, code);
        click(bind, R.id.commit);
        TestBackend.await(bind::isFinishing);
        // The binding is proved by the store, not by the screen.
        assertEquals(first, store.user(me.uid).secMobile);

        // Calling onStart again makes the settings page show the bound number, as it does on
        // returning to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(settings); // back on the settings page
        // The number is shown masked: 13000000042 appears as 130****0042, keeping the first three
        // and last four digits.
        TestBackend.await(() -> text(settings.getWindow().getDecorView(), first.substring(0, 3) + "****" + first.substring(7)) != null);
        EditNumberActivity edit = open(settings, "修改密保手機", EditNumberActivity.class);
        smsCode(edit, first, R.id.getcode_btn, R.id.code_edit); // step 1: the old number's code
        click(edit, R.id.next_step);
        // Verifying the old number reveals bind_layout, which holds the same fields used for the
        // first binding.
        TestBackend.await(() -> edit.findViewById(R.id.bind_layout).getVisibility() == View.VISIBLE);
        type(edit, R.id.phone, second);
        smsCode(edit, second, R.id.get_code, R.id.code);
        click(edit, R.id.commit);
        // Replacing the number needs codes for both the old and the new number.
        TestBackend.await(() -> second.equals(store.user(me.uid).secMobile));
    }

    @Test
    public void loginPhoneIsBoundWithAnSmsCode() {
        BindLoginPhoneActivity bind = open(settings(), "綁定登錄手機", BindLoginPhoneActivity.class);
        String mobile = mobile(7);
        type(bind, R.id.phone_bind, mobile);
        smsCode(bind, mobile, R.id.getcode_btn1, R.id.code_bind);
        click(bind, R.id.bind_btn);
        TestBackend.await(bind::isFinishing);
        // The new login phone must map to this user in the store and also be held locally by
        // UserInfoManager.
        assertEquals(me.uid, store.userByMobile(mobile).uid);
        assertEquals(mobile, UserInfoManager.getInstance().getLoginPhone());
    }

    @Test
    public void cachePageShowsTheCacheSizeAndClearsIt() throws IOException {
        NewSettingActivity settings = settings();
        // 3 KB written to the external cache dir gives the page a size above zero.
        try (FileOutputStream out = new FileOutputStream(new File(settings.getExternalCacheDir(), "cached.bin"))) {
            out.write(new byte[3 * 1024]);
        }
        CacheManagerActivity cache = open(settings, "緩存管理", CacheManagerActivity.class);
        View clear = row(cache.getWindow().getDecorView(), "清除緩存");
        TextView size = clear.findViewById(R.id.mine_item_desc);
        assertNotEquals("0KB", size.getText().toString());
        clear.performClick();
        // Clearing blanks the size text on this page and empties the directory.
        assertEquals("", size.getText().toString());
        assertEquals(0, settings.getExternalCacheDir().list().length);

        // A newly opened page works out the size again and shows 0KB.
        CacheManagerActivity again = open(settings, "緩存管理", CacheManagerActivity.class);
        assertEquals("0KB", ((TextView) row(again.getWindow().getDecorView(), "清除緩存")
                .findViewById(R.id.mine_item_desc)).getText().toString());
    }

    @Test
    public void bugReportWithAPictureAndASuggestionReachTheServer() throws IOException {
        UserFeedbackListActivity feedback = open(settings(), "建議反饋", UserFeedbackListActivity.class);
        click(feedback, R.id.ll_app_bug_feedback);
        // The feedback list opens its forms through click and follow, not through rows.
        AppBugFeedbackActivity bug = follow(feedback, AppBugFeedbackActivity.class);
        type(bug, R.id.et_app_bug_desc, "進房間閃退");
        type(bug, R.id.et_feedback_user_phone, mobile(8));
        click(bug, R.id.add_icon);
        // The add-picture tap must have started a pick, which is answered with a fresh JPEG.
        pickPicture(bug);
        click(bug, R.id.tv_button_submit);
        JSONObject report = lastReport(bug);
        assertEquals(me.uid, report.getLongValue("uid"));
        assertEquals("進房間閃退", report.getString("desc"));
        // imgs holds the uploaded picture's path under the backend's upload location; the
        // assertion message shows its value if it fails.
        assertTrue(report.getString("imgs"), report.getString("imgs").contains("/upload/pic/"));

        click(feedback, R.id.ll_app_func_suggestion_feedback);
        AppFuncSuggestionActivity suggestion = follow(feedback, AppFuncSuggestionActivity.class);
        type(suggestion, R.id.et_app_func_suggestion, "加個夜間模式");
        click(suggestion, R.id.tv_button_submit);
        report = lastReport(suggestion);
        // A suggestion is stored with targetType 3 and the typed text as desc.
        assertEquals(3, report.getIntValue("targetType"));
        assertEquals("加個夜間模式", report.getString("desc"));
    }

    @Test
    public void aUserAndARoomAreReportedWithACategoryAndAPicture() throws IOException {
        // A second user serves as the report's target.
        Store.UserRecord other = store.newUser();
        HomeActivity home = meTab();
        // reportUser is called with home as the context, so follow reads the start from home.
        ReportActivity.reportUser(home, other.uid);
        ReportActivity user = follow(home, ReportActivity.class);
        // Tapping type3 selects category 3, which the report carries as type.
        click(user, R.id.type3);
        type(user, R.id.bezhu, "騷擾");
        click(user, R.id.addAlbumClick);
        pickPicture(user);
        click(user, R.id.commit);
        JSONObject report = lastReport(user);
        assertEquals(3, report.getIntValue("type"));
        // A user report has targetType 2 and the uid as a string target; the room report below has
        // targetType 5 and the room id.
        assertEquals(2, report.getIntValue("targetType"));
        assertEquals(String.valueOf(other.uid), report.getString("target"));
        assertTrue(report.getString("imgs"), report.getString("imgs").contains("/upload/pic/"));

        ReportActivity.reportVoiceRoom(home, 88);
        ReportActivity room = follow(home, ReportActivity.class);
        // The room report is sent with only a category chosen.
        click(room, R.id.type5);
        click(room, R.id.commit);
        report = lastReport(room);
        assertEquals(5, report.getIntValue("type"));
        assertEquals(5, report.getIntValue("targetType"));
        assertEquals("88", report.getString("target"));
    }

    @Test
    public void aReportNoteWithAnAmpersandAndSpacesIsSentWhole() {
        // meTab sets home, which the follow on the next line reads.
        ReportActivity.reportVoiceRoom(meTab(), 88);
        ReportActivity room = follow(home, ReportActivity.class);
        click(room, R.id.type5);
        // Spaces and an ampersand both need encoding in form or query data; the note must still
        // arrive exactly as typed.
        type(room, R.id.bezhu, "吵鬧 & 罵人");
        click(room, R.id.commit);
        assertEquals("吵鬧 & 罵人", lastReport(room).getString("desc"));
    }

    /** From the me tab's young-mode row to the password page that closes young mode. */
    private YMPwdProcessActivity youngModeClosePage() {
        YoungModePopActivity pop = open(home, "青少年模式", YoungModePopActivity.class);
        // The toggle on the young-mode pop page leads to the password page.
        click(pop, R.id.tv_toggle_young_mode);
        return follow(pop, YMPwdProcessActivity.class);
    }

    @Test
    public void youngModeIsResetThroughTheFindPageAndClosesOnlyWithItsPassword() {
        // Set on the store's record directly, so the find page has a security phone to send the
        // code to.
        me.secMobile = mobile(9);
        meTab();
        // Young mode is opened through the core with password 1234 rather than through the UI.
        YoungModeCore.INSTANCE.openYoungerModel("1234");
        TestBackend.await(() -> YoungModeCore.INSTANCE.isYoungerModel());
        YMPwdProcessActivity close = youngModeClosePage();
        click(close, R.id.tv_modify_pwd); // forgotten: find page, SMS code to the security phone
        YMPwdFindActivity find = follow(close, YMPwdFindActivity.class);
        type(find, R.id.phone_bind, me.secMobile);
        smsCode(find, me.secMobile, R.id.getcode_btn1, R.id.code_bind);
        // A correct code opens a new password page, where 5678 is set twice.
        click(find, R.id.bind_btn);
        YMPwdProcessActivity reset = follow(find, YMPwdProcessActivity.class);
        typePassword(reset, "5678");
        typePassword(reset, "5678");
        TestBackend.await(close::isFinishing); // the reset closes the young-mode pages

        close = youngModeClosePage();
        // The old password, entered twice, must now be refused.
        typePassword(close, "1234");
        typePassword(close, "1234");
        TestBackend.await(() -> ShadowToast.showedToast("密碼錯誤"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the delayed clear
        // The refused entry leaves young mode on.
        assertTrue(YoungModeCore.INSTANCE.isYoungerModel());
        typePassword(close, "5678");
        typePassword(close, "5678");
        // The new password closes young mode once the backend answers, and the page finishes.
        TestBackend.await(() -> !YoungModeCore.INSTANCE.isYoungerModel());
        assertTrue(close.isFinishing());
    }

    @Test
    public void youngModeTimeLimitDialogAsksForThePassword() {
        meTab();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null); // home's young-mode query answered
        boolean[] open = {false};
        // Opens young mode on the backend directly with the MD5 hex of the password; the
        // one-element array lets the callback report success to the wait below.
        RoomService.openYoungerModel(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onSuccess(JSONObject body) {
                open[0] = true;
            }
        }, DigestUtils.md5Hex("1234".getBytes()));
        TestBackend.await(() -> open[0]);
        YoungModeCore.INSTANCE.showTimeLimitDialog(); // as the core does when the day's time is used up
        Dialog limit = ShadowDialog.getLatestDialog();
        // The dialog's message must be the configured time-out tip.
        assertEquals(YoungTipsConfig.Companion.getTimeOutTips(), ((TextView) limit.findViewById(R.id.message)).getText().toString());
        ((EditText) limit.findViewById(R.id.pwd_et)).setText("4321");
        // The password is checked as it is typed, with no button: a wrong one shows a toast and
        // the dialog stays.
        TestBackend.await(() -> ShadowToast.showedToast("密碼錯誤"));
        assertTrue(limit.isShowing());
        ((EditText) limit.findViewById(R.id.pwd_et)).setText("1234");
        // The right password closes the dialog.
        TestBackend.await(() -> !limit.isShowing());
    }

    @Test
    public void userLicenceAndPrivacyPagesOpen() {
        AppUserProtocolListActivity list = open(settings(), "協議條款", AppUserProtocolListActivity.class);
        click(list, R.id.ll_user_license);
        WebViewActivity licence = follow(list, WebViewActivity.class);
        // Each protocol page is a WebViewActivity whose WebView must have loaded the URL given by
        // AppURLProvider.
        assertEquals(AppURLProvider.INSTANCE.getUserLicenseUrl(),
                shadowOf((WebView) licence.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(list, R.id.ll_privacy_policy);
        WebViewActivity privacy = follow(list, WebViewActivity.class);
        assertEquals(AppURLProvider.INSTANCE.getUserPrivacyLicenseUrl(),
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

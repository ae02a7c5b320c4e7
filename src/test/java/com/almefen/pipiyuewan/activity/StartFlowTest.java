/*
 * Drives the app's start screens through Robolectric against the shared TestBackend server and the
 * RongIM client: Splash routing with and without consent or a saved token, SMS login through
 * Register to the four-tab Home, logout, the kicked-offline notice and the login reward dialog.
 * Each test reaches the next screen by waiting for the intent the current activity started, then
 * builds that activity from the same intent, so its extras carry over. Tests share static state
 * (CommonPref, the JWT, ActivityUtil.homeActivity, the IM client), which setUp and tearDown reset.
 * A test that wants the privacy dialog skipped must write the flag after setUp's reset.
 */
package com.almefen.pipiyuewan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.backend.Store;
import com.almefen.pipiyuewan.message.AppUserLoginRewardGoldMessage;
import com.almefen.pipiyuewan.remote.AuthService;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonPref;
import com.almefen.pipiyuewan.widgt.AppLoginRewardDialog;
import com.almefen.pipiyuewan.widgt.CYPrivacyPolicyDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app as a user meets it: privacy consent, splash routing, SMS login (with the
 * register screen for a new user) to the four-tab home, auto-login, logout, the kicked-offline
 * notice with the login after it and the login reward, against the backend and IM stand-ins.
 */
@RunWith(AppTestRunner.class)
public class StartFlowTest {
    /**
     * Server from TestBackend.get(); tests read SMS codes and user records back from its store
     * instead of going through the UI.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.get();
        TestBackend.resetAppStatics(); // no CommonPref left from an earlier test's application
        // granted, so the login screen asks for no permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // tearDown order: the looper is idled before the statics are reset, and the IM client and
        // the static home reference are cleared last, so nothing from this test reaches the next
        // one.
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debouncer open again
        TestBackend.resetAppStatics();
        RongIMClient.getInstance().reset();
        // Static reference to the open home screen; nulled so a HomeActivity from this test is not
        // seen by the next.
        ActivityUtil.homeActivity = null;
    }

    /**
     * Writes the consent flag straight into CommonPref, so SplashActivity skips the privacy
     * dialog; it only holds if called after setUp's resetAppStatics.
     */
    private static void agreePrivacy() {
        CommonPref.instance(RuntimeEnvironment.getApplication()).putBoolean(CYPrivacyPolicyDialog.KEY_PRIVACY_POLICY_AGREE, true);
    }

    /**
     * Waits until the activity has a pending start, then takes it with getNextStartedActivity,
     * which removes it from the queue. peek is used in the wait so the wait itself consumes
     * nothing. The intent is returned so the caller can build the next screen from it.
     */
    private static Intent awaitStarted(Activity from, Class<?> expected) {
        TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Same as awaitStarted but reads the application's start queue, for screens started outside
     * any activity, such as the login opened when the IM reports a kicked-offline status.
     */
    private static Intent awaitStartedFromApp(Class<?> expected) {
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstLaunchShowsPrivacyDialogAndAgreeingStoresTheFlagThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog fragment's show is committed through a posted transaction, so the looper must
        // run before findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = splash.getSupportFragmentManager().findFragmentByTag(CYPrivacyPolicyDialog.TAG);
        assertNotNull("privacy dialog shown", dialog);
        // peek, not get, so this check consumes nothing.
        assertNull("nothing started before an answer", shadowOf(splash).peekNextStartedActivity());

        dialog.getView().findViewById(R.id.tv_button_agree_privacy_policy).performClick();

        // Agreeing stores true under the key; false is the default read back when the key is
        // missing.
        assertTrue(CommonPref.instance(splash).getBoolean(CYPrivacyPolicyDialog.KEY_PRIVACY_POLICY_AGREE, false));
        awaitStarted(splash, NewLoginActivity.class); // no stored token
    }

    @Test
    public void agreedBeforeAndNoStoredTokenGoesStraightToLogin() {
        agreePrivacy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(splash.getSupportFragmentManager().findFragmentByTag(CYPrivacyPolicyDialog.TAG));
        awaitStarted(splash, NewLoginActivity.class);
        // After routing, Splash finishes itself, so Back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyOrShortPhoneNumberIsRefusedWithItsToast() {
        agreePrivacy();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // With the phone field still empty, the get-code click is refused with no_mobile_error.
        login.findViewById(R.id.get_code).performClick();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.no_mobile_error)));

        ((EditText) login.findViewById(R.id.account_text)).setText("1380000");
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
        login.findViewById(R.id.get_code).performClick();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.mobile_length_error)));
        assertTrue("code button stays usable", login.findViewById(R.id.get_code).isEnabled());
        // Neither refused click reached the server, so it has no code stored for this number.
        assertNull(backend.store().lastSmsCode("1380000"));
    }

    /** Asks the SMS code for mobile on the login screen, types it and logs in. */
    private void smsLogin(NewLoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.account_text)).setText(mobile);
        // Asks the server for a code. The await returns once the server's store records it, and
        // that code is typed into the code field.
        login.findViewById(R.id.get_code).performClick();
        TestBackend.await(() -> backend.store().lastSmsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.code_text)).setText(backend.store().lastSmsCode(mobile));
        // Runs pending looper work so the click debouncer lets the login click through, as in the
        // phone-number test.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * The number is not yet known to the server, so login leads to RegisterActivity and not
     * straight to Home.
     */
    @Test
    public void smsLoginOfANewUserPassesRegisterAndReachesHomeWithFourTabs() throws IOException {
        agreePrivacy();
        String mobile = "13911110001";
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        smsLogin(login, mobile);
        // Register is built from this intent below, so whatever extras login put on it reach the
        // register screen.
        Intent toRegister = awaitStarted(login, RegisterActivity.class);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // avatar: pick a picture from the gallery
        register.findViewById(R.id.iv_user_logo).performClick();
        // Confirms the avatar menu's gallery choice; SettingsTest.pickPicture then hands a picture
        // back to the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_confirm).performClick();
        SettingsTest.pickPicture(register);
        // sex, birthday, nick
        register.findViewById(R.id.tv_user_sex_female).performClick();
        register.findViewById(R.id.et_user_birthday).performClick();
        // DatePicker months are zero-based, so updateDate(1995, 4, 20) below means 20 May, shown
        // as "1995-05-20".
        AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.date_picker)).updateDate(1995, 4, 20);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click over through a message
        assertEquals("1995-05-20", ((EditText) register.findViewById(R.id.et_user_birthday)).getText().toString());
        ((EditText) register.findViewById(R.id.et_user_nick)).setText("小鹿");
        // Submitting the form saves the profile and starts Home, which the next await checks for.
        register.findViewById(R.id.tv_register_button).performClick();
        Intent toHome = awaitStarted(register, HomeActivity.class);

        Store.UserRecord user = backend.store().userByMobile(mobile); // the stand-in's own record
        assertEquals("小鹿", user.nick);
        assertEquals(1, user.sex); // female
        // Registering clears the server's new-user mark, so this number's next login goes straight
        // to Home.
        assertFalse(user.newUser);
        assertTrue(user.avatar.endsWith(".jpg"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        ViewGroup tabs = home.findViewById(R.id.home_tab_bar);
        // Four tabs; the one at index 3 carries the "me" label.
        assertEquals(4, tabs.getChildCount());
        assertEquals(home.getString(R.string.home_tab_me),
                ((TextView) tabs.getChildAt(3).findViewById(R.id.widget_tab_text)).getText().toString());
        // Tab 0 starts selected. Clicking index 2 moves the selection and shows the fragment
        // tagged "home_tab_2", whose tag ends in the tab's index.
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(2).performClick();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("home_tab_2").isVisible());
    }

    @Test
    public void withAStoredTokenTheNextStartGoesStraightHome() throws Exception {
        agreePrivacy();
        String mobile = "13911110002";
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals.
        boolean[] done = new boolean[1];
        RestRequestCallback mark = new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // A failed request becomes a test failure and not a silent wait.
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                done[0] = true;
            }
        };
        AuthService.sendLoginCode(mobile, mark);
        TestBackend.await(() -> done[0]);
        // Cleared between the two requests, so the second await waits for verifyCode's own reply.
        done[0] = false;
        // Logs in with the code the server stored; this leaves a token in
        // RestJWTAuthInterceptor.JWT, which is read below.
        AuthService.verifyCode(mobile, backend.store().lastSmsCode(mobile), mark);
        TestBackend.await(() -> done[0]);
        // Saved before the statics reset and loaded after it: together they imitate a restart that
        // keeps only what was written to storage.
        RestJWTAuthInterceptor.saveLocalJWTData();
        String oldToken = RestJWTAuthInterceptor.JWT;
        TestBackend.resetAppStatics(); // a new start: only what was saved is left
        RestJWTAuthInterceptor.loadLocalJWTData();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = awaitStarted(splash, HomeActivity.class);
        // page 0 selects the first tab; the default of -1 makes a missing extra fail the check.
        assertEquals(0, next.getIntExtra("page", -1));
        assertFalse("refreshLoginToken gave a new token", oldToken.equals(RestJWTAuthInterceptor.JWT));
    }

    @Test
    public void logoutReturnsToLoginAndClosesHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle referer = new Bundle();
        // A referer bundle of jump type naming HomeActivity is passed to logout along with the
        // activity.
        referer.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_JUMP);
        referer.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, HomeActivity.class);
        ActivityUtil.logout(home, referer);
        awaitStarted(home, NewLoginActivity.class);
        // Logout starts login and finishes Home, so Back cannot return to the logged-out home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void kickedOfflineByTheImReturnsToLoginWithItsNoticeAndTheNewLoginLeadsHome() {
        agreePrivacy();
        Store.UserRecord user = backend.store().newUser();
        user.mobile = "13911110003";
        // An existing user with a known number, so the SMS login at the end goes to Home, not
        // Register.
        user.newUser = false;
        RongIMClient.getInstance().simulateConnectionStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        // The app reacts to the IM status by starting login from the application context with the
        // "offline" extra set to true.
        Intent toLogin = awaitStartedFromApp(NewLoginActivity.class);
        assertTrue(toLogin.getBooleanExtra("offline", false));

        // Built from that intent, login shows the offline notice when it is created.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, toLogin).setup().get();
        // The platform AlertDialog, the type ShadowAlertDialog.getLatestAlertDialog returns, not
        // the support AlertDialog imported above.
        android.app.AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertTrue(shadowOf(notice).getMessage().toString().contains("其他設備登陸"));
        smsLogin(login, user.mobile);
        assertEquals(0, awaitStarted(login, HomeActivity.class).getIntExtra("page", -1));
    }

    @Test
    public void loginRewardMessageFromTheImShowsTheRewardDialog() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Connects the IM client before the message is simulated; the assert below needs
        // simulateIncomingMessage to return true.
        RongIMClient.getInstance().connect("100001:token", null);
        AppUserLoginRewardGoldMessage reward = new AppUserLoginRewardGoldMessage();
        reward.setDayCount(3);
        reward.setFreeCoin(20);
        assertTrue(RongIMClient.getInstance().simulateIncomingMessage(
                Conversation.ConversationType.PRIVATE, "system", "system", reward));
        // Advances the main looper's clock by 1.6 s so that posted and delayed work up to then
        // runs before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // The dialog is looked up in this home's fragment manager, so the reward dialog must be
        // shown on the open home screen.
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(AppLoginRewardDialog.TAG);
        assertNotNull(dialog);
        assertEquals("你已連續登錄3天",
                ((TextView) dialog.getView().findViewById(R.id.tv_login_day_count)).getText().toString());
    }
}

package com.almefen.pipiyuewan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.core.room.YoungModeCore;
import com.almefen.pipiyuewan.fragment.young.YMPwdProcessActivity;
import com.almefen.pipiyuewan.fragment.young.YoungPwdMode;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.ActivityUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens: the settings page and its rows, the kept environment switch, opening
 * young mode with a password typed twice, and logout from settings, against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        TestBackend.resetAppStatics();
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.resetAppStatics();
        ActivityUtil.homeActivity = null;
    }

    @Test
    public void settingsPageOpensWithItsRowsEndingInLogout() {
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_root)).getChildAt(0);
        assertTrue("rows shown", root.getChildCount() > 4);
        boolean hasLogout = false;
        for (int i = 0; i < root.getChildCount(); i++) {
            android.view.View text = root.getChildAt(i).findViewById(R.id.mine_item_text);
            hasLogout |= text != null && "退出登錄".equals(((android.widget.TextView) text).getText().toString());
        }
        assertTrue(hasLogout);
    }

    @Test
    public void switchingTheEnvironmentIsKept() {
        AppEnvSettingActivity env = Robolectric.buildActivity(AppEnvSettingActivity.class).setup().get();
        boolean wasTest = Env.INSTANCE.getEnvSetting(env);
        assertEquals(wasTest, ((RadioButton) env.findViewById(R.id.env_test)).isChecked());
        ((RadioButton) env.findViewById(wasTest ? R.id.env_product : R.id.env_test)).setChecked(true);
        env.findViewById(R.id.save_env_setting).performClick();
        assertEquals(!wasTest, Env.INSTANCE.getEnvSetting(env));

        AppEnvSettingActivity again = Robolectric.buildActivity(AppEnvSettingActivity.class).setup().get();
        assertEquals(!wasTest, ((RadioButton) again.findViewById(R.id.env_test)).isChecked());
        Env.INSTANCE.saveEnvSetting(wasTest, again); // the backend of later tests
    }

    private static void typePassword(YMPwdProcessActivity activity, String pwd) {
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the delayed clear
    }

    @Test
    public void youngModeOpensWithThePasswordTypedTwiceAndRefusesAMismatch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YMPwdProcessActivity.class)
                .putExtra("pwdMode", YoungPwdMode.SET);
        YMPwdProcessActivity pwd = Robolectric.buildActivity(YMPwdProcessActivity.class, intent).setup().get();
        typePassword(pwd, "1234");
        typePassword(pwd, "1243");
        assertTrue(ShadowToast.showedToast("二次输入密码不正确"));
        assertFalse(pwd.isFinishing());
        assertFalse(YoungModeCore.INSTANCE.isYoungerModel());

        typePassword(pwd, "1234");
        typePassword(pwd, "1234");
        assertTrue(pwd.isFinishing());
        TestBackend.await(() -> YoungModeCore.INSTANCE.isYoungerModel());
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.setting_root)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 2).performClick(); // the logout row, before customer service
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}

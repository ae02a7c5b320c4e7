/*
 * The start command (README "Start"): runs the app under Robolectric as a user would meet it.
 * AppTestRunner starts the backend stand-in; Robolectric creates VactorApplication from the
 * manifest; this launches the manifest's launcher activity and follows the screens it starts:
 * agrees to the privacy dialog, logs in with a phone number and the SMS code the stand-in sent,
 * fills in the register screen of a new user, and stops at home. Each screen's class and visible
 * texts are printed, and a PNG of it is written to target/screens/. Not part of the test run:
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.almefen.pipiyuewan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.NewLoginActivity;
import com.almefen.pipiyuewan.activity.RegisterActivity;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import com.almefen.pipiyuewan.testutil.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String MOBILE = "13800138000";
    private final File screens = new File("target/screens");
    private BackendServer backend;
    private int shot;

    @Test
    public void start() throws Exception {
        backend = TestBackend.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(activity);
            if (activity instanceof HomeActivity) {
                break;
            }
            act(activity);
            Activity from = activity;
            TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
            next = shadowOf(from).getNextStartedActivity();
        }
    }

    /** What a user does on each screen before the next one opens. */
    private void act(Activity activity) throws Exception {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) { // the privacy dialog: agree
                show(f.getClass().getSimpleName(), ((DialogFragment) f).getDialog().getWindow().getDecorView());
                f.getView().findViewById(R.id.tv_button_agree_privacy_policy).performClick();
            }
        }
        if (activity instanceof NewLoginActivity) {
            ((EditText) activity.findViewById(R.id.account_text)).setText(MOBILE);
            activity.findViewById(R.id.get_code).performClick();
            TestBackend.await(() -> backend.store().lastSmsCode(MOBILE) != null);
            ((EditText) activity.findViewById(R.id.code_text)).setText(backend.store().lastSmsCode(MOBILE));
            shadowOf(Looper.getMainLooper()).idle();
            show(activity);
            activity.findViewById(R.id.login_btn).performClick();
        } else if (activity instanceof RegisterActivity) {
            activity.findViewById(R.id.iv_user_logo).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.widget_menu_confirm).performClick();
            File picture = new File(activity.getCacheDir(), "avatar.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture)));
            activity.findViewById(R.id.tv_user_sex_female).performClick();
            activity.findViewById(R.id.et_user_birthday).performClick();
            AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
            ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1996, 2, 14);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((EditText) activity.findViewById(R.id.et_user_nick)).setText("小鹿");
            shadowOf(Looper.getMainLooper()).idle();
            show(activity);
            activity.findViewById(R.id.tv_register_button).performClick();
        }
    }

    private void show(Activity activity) throws Exception {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /** Prints the screen's name and visible texts and writes its PNG. */
    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + name + ": " + String.join(" | ", texts));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File png = new File(screens, String.format("%02d_%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

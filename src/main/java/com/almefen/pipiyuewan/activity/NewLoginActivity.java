/*
 * Runs a phone-number login screen: the user enters a mobile number, asks for a one-time code,
 * types it in and taps login, and the server's JSON reply decides which screen opens next.
 * onCreateView fills the shared referer bundle before any click can run. The login, third-party
 * and register callbacks edit that bundle in place before passing it to
 * ActivityUtil.gotoRefererActivity. progressDialog is dismissed on every error path and handed
 * over on success. A 60-second RxJava countdown, held in disposable, keeps the code button
 * disabled between requests.
 */
package com.almefen.pipiyuewan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.AppURLProvider;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.remote.AuthService;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonPref;
import com.almefen.pipiyuewan.util.CommonToast;
import com.almefen.pipiyuewan.util.InputUtil;
import com.almefen.pipiyuewan.util.StringUtil;
import com.almefen.pipiyuewan.widgt.CYPrivacyPolicyDialog;
import com.almefen.pipiyuewan.widgt.ClickableTextSpan;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class NewLoginActivity extends UmengBaseActivity {

    /**
     * Shared by realLogin and its callbacks; onDestroy dismisses it if it is still showing when
     * the activity ends.
     */
    ProgressDialog progressDialog;

    @BindView(R.id.account_text)
    EditText accountText;
    @BindView(R.id.code_text)
    EditText codeText;
    @BindView(R.id.get_code)
    TextView getCode;
    @BindView(R.id.privacy)
    TextView privacy;

    /**
     * Subscription of the resend countdown; doGetCode disposes an older one before starting
     * another, so two timers never write to the button at once.
     */
    private Disposable disposable;
    /**
     * Routing data for after login: keys "type", "class" and "page" are set here and "uid" is
     * read, and the whole bundle goes to ActivityUtil.gotoRefererActivity.
     */
    private Bundle referer;//from Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        ButterKnife.bind(this);

        // True when started with the "offline" extra, in which case the signed-in-elsewhere notice
        // is shown once setup is done.
        boolean isLogout = getIntent().getBooleanExtra("offline", false);

        int isAllow = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        boolean isAgree = CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree", false);

        // Permissions are requested only when recording is not yet granted and the privacy policy
        // has already been agreed to; before agreement nothing is asked.
        if (isAllow != PackageManager.PERMISSION_GRANTED && isAgree) {
            String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        initPrivacy();
        if (isLogout) {
            showDialog();
        }
    }

    /**
     * Builds the agreement text, turns the two bracketed titles into links that open web pages,
     * and colours the disclosure sentence.
     */
    private void initPrivacy() {
        // 设置协议文本可点击，并处理好点击事件
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString("注册或登录即代表阅读并同意《用户协议》及《隐私政策》\n" +
                "为了提供分享功能，我们的产品集成友盟+SDK，SDK将收集您的设备标识和您需要分享的社交账户。");
        String userlicence = "《用户协议》";
        // Each title gets its own span with the same colour; a click opens the user agreement URL
        // in a web view.
        ClickableTextSpan clickableSpan = new ClickableTextSpan(Color.parseColor("#4200FF"), (ClickableTextSpan.OnTextClickListener) (@NotNull View v) -> {
            ActivityUtil.gotoWebViewActivity(getBaseContext(), AppURLProvider.INSTANCE.getUserLicenseUrl());
        });
// 先查找到特定字符串的位置，再给指定位置的文字设置点击效果
        int licenceIndex = spannableString.toString().indexOf(userlicence);
        // The span starts where indexOf found the title and covers title.length() characters, e.g.
        // index i to i+6 for this six-character title.
        spannableString.setSpan(clickableSpan, licenceIndex, licenceIndex + userlicence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String privacylicence = "《隐私政策》";
        ClickableTextSpan clickableSpan1 = new ClickableTextSpan(Color.parseColor("#4200FF"), (ClickableTextSpan.OnTextClickListener) (@NotNull View v) -> {
            ActivityUtil.gotoWebViewActivity(getBaseContext(), AppURLProvider.INSTANCE.getUserPrivacyLicenseUrl());
        });
        // 先查找到特定字符串的位置，再给指定位置的文字设置点击效果
        int privacylIndex = spannableString.toString().indexOf(privacylicence);
        spannableString.setSpan(clickableSpan1, privacylIndex, privacylIndex + privacylicence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // This is the second sentence without its closing full stop, so the coloured range ends
        // one character before the end of the text.
        String shareText = "为了提供分享功能，我们的产品集成友盟+SDK，SDK将收集您的设备标识和您需要分享的社交账户";
        // Built with a null listener, unlike the two title spans, and used here for its colour as
        // the note below says.
        ClickableTextSpan clickableSpan2 = new ClickableTextSpan(Color.parseColor("#4200FF"), null);
        // 先查找到特定字符串的位置，再给指定位置的文字设置颜色
        int shareIndex = spannableString.toString().indexOf(shareText);
        spannableString.setSpan(clickableSpan2, shareIndex, shareIndex + shareText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The LinkMovementMethod set at the top of this method is what lets the clickable spans in
        // this text respond to taps.
        privacy.setText(spannableString);
    }

    /**
     * Fills referer from the launching intent's extras each time this runs; with no extras it
     * builds a default bundle leading to HomeActivity with type 3 and page 0.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        referer = getIntent().getExtras();
        if (referer == null) {
            referer = new Bundle();
            //default open HomeActivity
            referer.putInt("type", ActivityUtil.REFERER_TYPE_JUMP);
            referer.putSerializable("class", HomeActivity.class);
            referer.putInt("page", HomeActivity.TAB_ROOM);
        }
        return super.onCreateView(name, context, attrs);

    }

    /**
     * Tells the user the account was signed in on another device; setCancelable(false) means only
     * the confirm button closes it.
     */
    private void showDialog() {
        //创建对话框创建器
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NewLoginActivity.this);
        //设置对话框标题
        builder.setTitle("下線通知")
                //设置对话框内容
                .setMessage("您的賬號已在其他設備登陸，如非您親自操作，請立即修改密碼並重新登錄，謹防盜號！")
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Both fields must be non-empty after trimming. If the policy was already agreed to, login
     * starts at once. Otherwise the policy dialog opens, login runs only from its onOk, and
     * cancelling just shows a toast.
     */
    @OnClick(R.id.login_btn)
    void doLogin() {

        String mobile = accountText.getText().toString().trim();
        String validCode = codeText.getText().toString().trim();


        if (mobile.length() == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (validCode.length() == 0) {
            Toast.makeText(this, getString(R.string.no_code_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Read again at click time rather than reused from onCreate, so an agreement given since
        // the screen opened is seen.
        boolean isAgree = CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree", false);
        if (isAgree) {
            realLogin(mobile, validCode);
        } else {
            CYPrivacyPolicyDialog.show(this, getSupportFragmentManager(), new CYPrivacyPolicyDialog.OkCancelListener() {
                @Override
                public void onOk() {
                    realLogin(mobile, validCode);
                }

                @Override
                public void onCancel() {
                    CommonToast.show("請先同意隱私政策協議");
                }
            });
        }
    }

    /**
     * Hides the keyboard, shows an indeterminate progress dialog and sends the number and code to
     * AuthService.verifyCode.
     */
    private void realLogin(String mobile, String validCode) {
        InputUtil.softInputHideWithEText(this, codeText);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        AuthService.verifyCode(mobile, validCode, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                Logger.json(responseBody.toJSONString());
                // Success is judged by the "code" field of the JSON body; any other value shows
                // the server's "desc" text and dismisses the dialog.
                if (200 == responseBody.getIntValue("code")) {
                    // Records a login analytics event only after the server has accepted the code.
                    MobclickAgent.onEvent(NewLoginActivity.this, "android_login", statMap);
                    String rongCloudToken = responseBody.getJSONObject("data").getString("rongToken");
                    final User me = responseBody.getJSONObject("data").getObject("user", User.class);

                    // Bundle.getLong gives 0 when "uid" is absent. When the logged-in user's uid
                    // equals the referer's uid, "type" is switched to 0.
                    long refereruid = referer.getLong("uid");
                    if (me.getUid() == refereruid) {
                        referer.putInt("type", ActivityUtil.REFERER_TYPE_DEFAULT);
                    }
                    // New users go to RegisterActivity instead of the referer's class; the change
                    // is made to the shared bundle itself.
                    if (me.isNewUser()) {
                        referer.putSerializable("class", RegisterActivity.class);
                    }

                    // The progress dialog is handed over here rather than dismissed.
                    ActivityUtil.gotoRefererActivity(progressDialog, rongCloudToken, me, null, NewLoginActivity.this, referer);

                } else {
                    Toast.makeText(NewLoginActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs in with a third-party account's info map, reading uid, name, iconurl and gender. On a
     * 200 reply the user goes to the referer screen; on any other code the same account is
     * registered through doRegister with a random password.
     */
    private void thirdLoginSuccess(ProgressDialog progressDialog, String logintype, Map<String, String> info) {
        String thirdPartyId = info.get("uid");
        String nickname = info.get("name");
        String avatar = info.get("iconurl");
        String gender = info.get("gender");

        // For type "8" the id sent first is "unionid", e.g. uid "a" and unionid "b" send "b",
        // while "a" is still passed as the third argument.
        if (logintype.equals("8")) {
            thirdPartyId = info.get("unionid");
        }

        // An effectively final copy is needed because thirdPartyId is reassigned above and the
        // anonymous callback can only capture final locals.
        String finalThirdPartyId = thirdPartyId;
        AuthService.thirdLogin(thirdPartyId, logintype, info.get("uid"), "6", new RestRequestCallback() {
            @Override
            public void onFailure(IOException exception) {
                exception.printStackTrace();
                Log.i("LoginPage", "onError from server : " + exception.getCause());
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, getString(R.string.third_login_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                Log.i("LoginPage", "onSuccess responseBody: " + responseBody.toString());
                if (responseBody.getIntValue("code") == 200) {
                    MobclickAgent.onEvent(NewLoginActivity.this, "android_login", statMap);
                    String rongCloudToken = responseBody.getJSONObject("data").getString("rongToken");
                    final User me = responseBody.getJSONObject("data").getObject("user", User.class);
                    if (me.isNewUser()) {
                        referer.putSerializable("class", RegisterActivity.class);
                    }
                    ActivityUtil.gotoRefererActivity(progressDialog, rongCloudToken, me, null, NewLoginActivity.this, referer);
                } else {
                    // Only the exact string "男" maps to "0"; anything else, including a missing
                    // gender, maps to "1".
                    String newGender = "男".equals(gender) ? "0" : "1";
                    // Registration follows only a non-200 login reply, never a network failure.
                    // The empty strings fill mobile, invitation code and head portrait.
                    doRegister(progressDialog, "", nickname, "", randomPassword(), "", avatar, newGender, logintype, finalThirdPartyId);
                }
            }
        });
    }

    /**
     * Returns 16 lowercase hex characters from 8 SecureRandom bytes; b & 0xff turns a byte such as
     * -1 into 255, so it prints as "ff".
     */
    private static String randomPassword() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Registers a new account and on code 200 always routes to RegisterActivity through the shared
     * referer. The arguments reach AuthService.register in its own order (mobile, password, nick,
     * code, third type, third id, avatar, gender, intro), so keep the two lists in step when
     * changing either.
     */
    private void doRegister(final ProgressDialog progressDialog, final String mobile, final String nickname, final String invitationCode, String password,
                            String headPortrait, String avatar, String gender, String openidtype, String openid) {

        AuthService.register(mobile, password, nickname, invitationCode, openidtype, openid, avatar, gender, headPortrait, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                if (200 == responseBody.getIntValue("code")) {
                    MobclickAgent.onEvent(NewLoginActivity.this, "android_register", statMap);
                    referer.putSerializable("class", RegisterActivity.class);
                    ActivityUtil.gotoRefererActivity(progressDialog, responseBody.getJSONObject("data").getString("rongToken"),
                            responseBody.getJSONObject("data").getObject("user", User.class), null, NewLoginActivity.this, referer);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(NewLoginActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(IOException exception) {
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Checks the number, disables the button during the request, and starts a countdown on a 200
     * reply; a failure or any other code re-enables the button and restores its label.
     */
    @OnClick(R.id.get_code)
    void doGetCode() {
        final String mobile = accountText.getText().toString().trim();

        if (!checkMobile(mobile)) {
            Toast.makeText(this, "無效的手機號", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before the request so repeated taps send nothing while it is pending; each
        // branch below either re-enables it or leaves that to the countdown.
        getCode.setEnabled(false);
        AuthService.sendLoginCode(mobile, new RestRequestCallback() {
            @Override
            public void onFailure(IOException exception) {
                Toast.makeText(NewLoginActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                getCode.setEnabled(true);
                getCode.setText(getString(R.string.get_code));
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                if (responseBody.getIntValue("code") == 200) {
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }

                    // interval(1, 1, SECONDS) emits 0, 1, 2… starting one second after
                    // subscribing, and take(61) keeps ticks 0 to 60, so the label counts from 60
                    // down to 0. At tick 60 the button is restored one second later, about 62
                    // seconds after the reply.
                    disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .take(60 + 1)
                            .subscribe(tick -> {
                                // unbind sets getCode to null, so ticks arriving after that change
                                // nothing.
                                if (getCode != null) {
                                    getCode.setText(String.format("等待(%d)", (60 - tick)));
                                    if (tick == 60) {
                                        getCode.postDelayed(() -> {
                                            getCode.setText(getString(R.string.get_code));
                                            getCode.setEnabled(true);
                                        }, 1000);
                                    }
                                }
                            });

                } else {
                    Toast.makeText(NewLoginActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                    getCode.setEnabled(true);
                    getCode.setText(getString(R.string.get_code));
                }
            }
        });

    }

    /**
     * Accepts exactly 11 characters that StringUtil.isDigital approves, checking empty, then
     * length, then characters, with a toast for each rejection; e.g. a 10-digit number fails on
     * length.
     */
    private boolean checkMobile(String mobile) {
        boolean result = false;
        if (mobile.length() == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
        } else if (mobile.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isDigital(mobile)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

}

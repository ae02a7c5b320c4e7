/*
 * Lets the user bind a security phone number or replace an existing one, each confirmed by an SMS
 * code checked through AuthService. The intent picks the mode. Bind mode shows one form: it sends
 * a code to a typed number and then calls changeNumberCode. Edit mode has two steps. Step 1 sends a
 * code to the stored number and checks it with verifyNumber. Step 2 swaps to the bind form for
 * the new number, whose commit again uses changeNumberCode. The fields isEditMode, step and number
 * decide which layout shows, what back navigation does and which call commit makes.
 */
package com.almefen.pipiyuewan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.remote.AuthService;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.util.InputUtil;
import com.almefen.pipiyuewan.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class EditNumberActivity extends UmengBaseActivity {

    @BindView(R.id.bind_layout)
    public View bindLayout;
    @BindView(R.id.code_edit)
    public TextView codeEdit;
    @BindView(R.id.edit_layout)
    public View editLayout;
    @BindView(R.id.getcode_btn)
    public TextView getCodeForEdit;
    @BindView(com.luck.picture.lib.R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.get_code)
    public TextView getCodeForBind;
    @BindView(R.id.phone)
    public TextView phoneBind;
    @BindView(R.id.code)
    public TextView codeBind;

    @BindView(R.id.phone_edit)
    public TextView phoneEdit;

    /**
     * True means the two-step replace flow, false means plain binding; set once in onCreate and
     * never changed afterward.
     */
    private boolean isEditMode = true; //false is bindMode

    /**
     * Only read in edit mode: 1 shows the old-number form, 2 the new-number form; back navigation
     * uses it to return from 2 to 1 instead of closing.
     */
    private int step = 1; //1 是，发送验证码到旧手机，2.发送验证码到新手机

    /**
     * Current security number from the intent; in edit mode it is shown masked, receives the
     * step-1 codes, and is overwritten by commit after a successful change.
     */
    private String number = "";

    public static final String KEY_FOR_IS_EDIT = "key_for_is_edit";
    public static final String KEY_FOR_NUMBER = "key_for_number";
    /**
     * Holds the single running countdown so a new one can cancel the old one.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);
        ButterKnife.bind(this, this);
        setSupportActionBar(toolbar);

        // Edit mode needs both the flag and a non-empty number; getStringExtra gives null when the
        // extra is absent, and TextUtils.isEmpty treats null as empty, so a missing number falls
        // back to bind mode.
        boolean isEdit = getIntent().getBooleanExtra(KEY_FOR_IS_EDIT, false);
        number = getIntent().getStringExtra(KEY_FOR_NUMBER);
        isEditMode = !TextUtils.isEmpty(number) && isEdit;

        switchToMode(isEditMode);

        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Mirrors onBackPressed: in edit mode at step 2 the toolbar arrow returns to step 1 rather
        // than finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode){
                    switch (step){
                        case 1:
                            finish();
                            break;
                        case 2:
                            switchToSpecialStep(1);
                            break;
                    }
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Shows one of the two layouts and sets the title. The mask keeps the first three characters
     * and everything from index 7, so "13812345678" becomes "138****5678"; number must have at
     * least 7 characters or substring throws.
     */
    private void switchToMode(boolean isEditMode) {
        if (isEditMode) {
            getSupportActionBar().setTitle("修改密保手機");
            editLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);

            phoneEdit.setText("手機號 " + number.substring(0, 3) + "****" + number.substring(0 + 7));
        } else {
            getSupportActionBar().setTitle("綁定手機");
            editLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a code to the stored old number. The button is disabled before the request so repeated
     * taps can't send twice; both failure paths re-enable it and restore its label, while success
     * leaves it disabled for the countdown to re-enable.
     */
    @OnClick(R.id.getcode_btn)
    void doGetCodeForEdit() {
        getCodeForEdit.setEnabled(false);
        final String currentMobile = number;
        Log.i("EditNumberActivity", " GetCodeForEdit currentMobile = " + currentMobile);
        AuthService.sendNumberCode(currentMobile, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                getCodeForEdit.setEnabled(true);
                getCodeForEdit.setText(getString(R.string.get_code));
                Log.i("EditNumberActivity", " GetCodeForEdit erro = " + e.getMessage());
            }

            @Override
            public void onSuccess(JSONObject rsp) {
                Log.i("EditNumberActivity", " GetCodeForEdit rsp = " + rsp.toJSONString());
                // Only a code of 200 counts as success; any other value, including a missing
                // field, which fastjson's getIntValue reads as 0, takes the failure branch.
                int code = rsp.getIntValue("code");
                if (code == 200) {
                    Toast.makeText(EditNumberActivity.this, "驗證碼發送成功", Toast.LENGTH_SHORT).show();
                    startCountDown(getCodeForEdit);
                } else {
                    Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                    getCodeForEdit.setEnabled(true);
                    getCodeForEdit.setText(getString(R.string.get_code));
                }
            }
        });
    }

    /**
     * Step 1 of edit mode: checks the code sent to the old number by calling verifyNumber with
     * the old number; an empty code is rejected locally before any request.
     */
    @OnClick(R.id.next_step)
    void nextStep() {
        String currentMobile = number;
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(EditNumberActivity.this, "請輸入驗證碼", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingProcess("請稍等...");

        Log.i("EditNumberActivity", "currentMobile = " + currentMobile);
        AuthService.verifyNumber(currentMobile, code, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(EditNumberActivity.this, "更改密保手機失敗，請稍候再試", Toast.LENGTH_SHORT).show();
                hideLoadingProcess();
                Log.i("EditNumberActivity", " nextStep error = " + e.getMessage());
            }

            @Override
            public void onSuccess(JSONObject rsp) {
                hideLoadingProcess();
                Log.i("EditNumberActivity", " nextStep rsp = " + rsp.toJSONString());
                int code = rsp.getIntValue("code");
                if (code == 200) {
                    Toast.makeText(EditNumberActivity.this, "請綁定新手機號", Toast.LENGTH_SHORT).show();
                    // The old number is verified, so the new-number form appears and step becomes
                    // 2.
                    switchToSpecialStep(2);
                } else {
                    // The server's desc text is shown when present, otherwise a generic failure
                    // message.
                    String desc = rsp.getString("desc");
                    Toast.makeText(EditNumberActivity.this, TextUtils.isEmpty(desc) ? "更改密保手機失敗，請稍候再試" : desc, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Moves between the edit flow's steps. Returning to step 1 also clears the typed code,
     * restores the get-code label and enables that button; step 2 only swaps layouts and title and
     * leaves the bind form's fields as they were.
     */
    private void switchToSpecialStep(int state) {
        if (state == 1) {
            step = 1;
            getSupportActionBar().setTitle("修改密保手機");
            editLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            codeEdit.setText("");
            getCodeForEdit.setText(getString(R.string.get_code));
            getCodeForEdit.setEnabled(true);
        } else {
            step = 2;
            getSupportActionBar().setTitle("綁定手機");
            editLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a code to the number typed in the bind form once checkMobile accepts it; a rejected
     * number only shows a toast and leaves the button enabled.
     */
    @OnClick(R.id.get_code)
    void doGetCodeForBind() {
        String currentMobile = phoneBind.getText().toString();
        if (!checkMobile(currentMobile)) {
            return;
        }

        getCodeForBind.setEnabled(false);
        Log.i("EditNumberActivity", "currentMobile=" + currentMobile);
        AuthService.sendNumberCode(currentMobile, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                getCodeForBind.setEnabled(true);
                getCodeForBind.setText(getString(R.string.get_code));
                Log.i("EditNumberActivity", " GetCodeForBind error = " + e.getMessage());
            }

            @Override
            public void onSuccess(JSONObject rsp) {
                Log.i("EditNumberActivity", " GetCodeForBind rsp = " + rsp.toJSONString());
                int code = rsp.getIntValue("code");
                if (code == 200) {
                    Toast.makeText(EditNumberActivity.this, "發送成功", Toast.LENGTH_SHORT).show();
                    startCountDown(getCodeForBind);

                } else {
                    Toast.makeText(EditNumberActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                    getCodeForBind.setEnabled(true);
                    getCodeForBind.setText(getString(R.string.get_code));
                }
            }
        });
    }

    /**
     * Submits the bind form. The soft keyboard is hidden first, and both number and code must be
     * non-empty. In both modes the typed number and its code go to changeNumberCode.
     */
    @OnClick(R.id.commit)
    void commit() {
        final String mobile = phoneBind.getText().toString();
        String code = codeBind.getText().toString();
        InputUtil.softInputHideWithEText(this, codeBind);

        Log.i("EditNumberActivity", "mobile = " + mobile);
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "驗證碼和手機號不能為空", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingProcess("請稍等...");
        if (isEditMode) {
            AuthService.changeNumberCode(mobile, code, new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(EditNumberActivity.this, "更改密保手機失敗，請稍候再試", Toast.LENGTH_SHORT).show();
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit error = " + e.getMessage());
                }

                @Override
                public void onSuccess(JSONObject rsp) {
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit rsp = " + rsp.toJSONString());
                    int code = rsp.getIntValue("code");
                    if (code == 200) {
                        Toast.makeText(EditNumberActivity.this, "修改密保手機成功", Toast.LENGTH_LONG).show();

                        // After a successful change the activity stays open and goes back to step
                        // 1, now showing the new number masked: "13900001111" is shown as
                        // "139****1111".
                        switchToSpecialStep(1);

                        // Updating number makes later step-1 codes go to the new number.
                        number = mobile;
                        phoneEdit.setText("手機號 " + number.substring(0, 3) + "****" + number.substring(0 + 7));

                        // UserInfoManager records that a security phone is bound and which number
                        // it is.
                        UserInfoManager.getInstance().setHasBindSecPhone(true);
                        UserInfoManager.getInstance().setSecPhone(number);

                    } else {
                        String desc = rsp.getString("desc");
                        Toast.makeText(EditNumberActivity.this, TextUtils.isEmpty(desc) ? "更改密保手機失敗，請稍候再試" : desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            AuthService.changeNumberCode(mobile, code, new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(EditNumberActivity.this, "綁定密保手機失敗，請稍候再試", Toast.LENGTH_SHORT).show();
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit error = " + e.getMessage());
                }

                @Override
                public void onSuccess(JSONObject rsp) {
                    hideLoadingProcess();
                    Log.i("EditNumberActivity", " commit rsp = " + rsp.toJSONString());
                    int code = rsp.getIntValue("code");

                    if (code == 200) {
                        Toast.makeText(EditNumberActivity.this, "綁定密保手機成功", Toast.LENGTH_LONG).show();
                        UserInfoManager.getInstance().setHasBindSecPhone(true);
                        UserInfoManager.getInstance().setSecPhone(mobile);
                        // Binding ends the flow, so the activity closes; the edit branch above
                        // stays open instead.
                        finish();
                    } else {
                        String desc = rsp.getString("desc");
                        Toast.makeText(EditNumberActivity.this, TextUtils.isEmpty(desc) ? "更改密保手機失敗，請稍候再試" : desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Counts down on the given button from 60 to 0 at one tick a second, then restores it. Any
     * earlier countdown is disposed first, so only one runs at a time, whichever button it was
     * driving.
     */
    private void startCountDown(final TextView textView) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // interval emits 0, 1, 2, … starting one second after subscribe, and take(61) stops after
        // 0..60. The label shows 60 - aLong: "等待(60)" at about 1 s, down to "等待(0)" at about 61 s.
        // After the last value it waits one more second, then shows the get-code text and enables
        // the button, about 62 s after the start. observeOn puts the ticks on the main thread
        // because they touch views.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(61)
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(final Long aLong) throws Exception {
                        if (textView != null) {
                            textView.setText(String.format("等待(%d)", 60 - aLong));
                            if (aLong == 60) {
                                textView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        textView.setText(getString(R.string.get_code));
                                        textView.setEnabled(true);
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
    }

    /**
     * In edit mode at step 2, back returns to step 1; in every other case the activity leaves
     * normally. step is only ever set to 1 or 2.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            switch (step) {
                case 1:
                    super.onBackPressed();
                    break;
                case 2:
                    switchToSpecialStep(1);
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Checks run in order: empty, then length exactly 11, then StringUtil.isDigital. The first
     * failing check shows its own toast and returns false; e.g. "1381234567" (10 characters) fails
     * on length before digits are checked.
     */
    private boolean checkMobile(String mobile) {
        boolean result = false;
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(EditNumberActivity.this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
        } else if (mobile.length() != 11) {
            Toast.makeText(EditNumberActivity.this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isDigital(mobile)) {
            Toast.makeText(EditNumberActivity.this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}

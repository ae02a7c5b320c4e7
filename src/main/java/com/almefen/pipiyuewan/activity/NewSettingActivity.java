/*
 * Builds the settings screen as a column of menu rows that are added one by one to a wrapper view
 * inside setting_root. The rows are blacklist, security phone, login phone, update check, cache,
 * environment, mic background toggle, protocols, feedback and logout, with a customer-service
 * block at the end.
 * The security phone row depends on shared state: requestSecurityNumber fills secNumber and
 * isHasSecNumber from a server reply, and the row's click handler later reads them to start
 * EditNumberActivity. The mic background toggle keeps an in-memory flag that mirrors a CommonPref
 * boolean, and the CommonPref instance is created lazily by whichever accessor runs first.
 */
package com.almefen.pipiyuewan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.SystemInfoManager;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.component.MineMenuFactory;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonPref;
import com.almefen.pipiyuewan.util.VersionUtil;

import java.io.IOException;

public class NewSettingActivity extends UmengBaseActivity {
    private TextView secTextView;
    private TextView loginTextView;
    /**
     * Number from the last reply with code 200. Failures and other codes leave it unchanged and
     * only reset isHasSecNumber, so it can hold an old value while the flag is false.
     */
    private String secNumber;
    /**
     * True only after a reply with code 200 carries a non-empty userMobile. It is sent to
     * EditNumberActivity as key_for_is_edit.
     */
    private boolean isHasSecNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final Toolbar toolbar = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.system_setting));
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup settingRoot = (ViewGroup) findViewById(R.id.setting_root);
        // The wrapper is inflated with attachToRoot false, so the parent's layout params are
        // applied, and then added explicitly; every menu row below goes into this wrapper, not
        // into setting_root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, settingRoot, false);
        settingRoot.addView(root);
        //黑名单
        View blacklistMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.about, "黑名單", BlacklistActivity.class, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(blacklistMenu);

        View editNumberMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.mobile, "修改密保手機", BlacklistActivity.class, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(editNumberMenu);
        // The description view of the row shows the unbound placeholder until
        // requestSecurityNumber's callback replaces it.
        secTextView = (TextView) editNumberMenu.findViewById(R.id.mine_item_desc);
        secTextView.setText("未綁定");
        secTextView.setTextColor(Color.parseColor("#00b4ff"));
        requestSecurityNumber();
        editNumberMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read when the row is tapped, so a tap before the request returns
                // sends false and a null or earlier number.
                Intent intent = new Intent(NewSettingActivity.this, EditNumberActivity.class);
                intent.putExtra("key_for_is_edit", isHasSecNumber);
                intent.putExtra("key_for_number", secNumber);
                startActivity(intent);
            }
        });

        View bindLoginPhoneMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.mobile, "綁定登錄手機", BindLoginPhoneActivity.class/*这里是要跳转的页面*/, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(bindLoginPhoneMenu);
        loginTextView = (TextView) bindLoginPhoneMenu.findViewById(R.id.mine_item_desc);
        String phone = UserInfoManager.getInstance().getLoginPhone();
        String result = "未綁定";
        // The masked form keeps the first three characters and everything from index 7, so the
        // number must have at least 7 characters; for example, "12345678901" becomes
        // "123****8901".
        if (UserInfoManager.getInstance().isHasBindLoginPhone()) {
            //隐藏手机号中间四位
            result = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        loginTextView.setText(result);
        loginTextView.setTextColor(Color.parseColor("#00b4ff"));
        bindLoginPhoneMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts the bind screen only while no login phone is bound; once one is
                // bound, the tap does nothing. This label is set only in onCreate, so it is not
                // refreshed when the activity is shown again.
                if (!UserInfoManager.getInstance().isHasBindLoginPhone()) {
                    Intent intent = new Intent(NewSettingActivity.this, BindLoginPhoneActivity.class);
                    startActivity(intent);

                }
            }
        });

        //检测更新
        boolean hasNew = VersionUtil.newVersion(NewSettingActivity.this, SystemInfoManager.getInstance().newVersion);
        // The row is built differently depending on whether VersionUtil reports a newer version
        // than SystemInfoManager's newVersion. If it does, the row shows that version and a tap
        // downloads from SystemInfoManager's url; if not, the description is empty and a tap runs
        // checkVersion with true.
        View versionMenu = hasNew ? MineMenuFactory.newInstance(
                this, inflater, R.mipmap.update, getString(R.string.check_update), getString(R.string.new_version) + " : " + SystemInfoManager.getInstance().newVersion,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.startDownload(NewSettingActivity.this, SystemInfoManager.getInstance().url);
                        // v is the tapped row itself, so its own description is cleared after the
                        // download starts.
                        TextView descTextView = (TextView) v.findViewById(R.id.mine_item_desc);
                        descTextView.setText("");
                    }
                },false, getResources().getColor(R.color.setting_item_text_color)) :
                MineMenuFactory.newInstance(
                        this, inflater, R.mipmap.update, getString(R.string.check_update), "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VersionUtil.checkVersion(NewSettingActivity.this, true);
                            }
                        }, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(versionMenu);

        //缓存管理
        View cacheManagerMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.about, "緩存管理", CacheManagerActivity.class, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(cacheManagerMenu);

        //环境设置
        View envSettingMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.about, "環境設置", AppEnvSettingActivity.class, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(envSettingMenu);

        //麦位背景图设置
        micBackgroundShowStatus = getMicBackgroundShowStatus();

        // The row is inflated with no parent, so the layout params from its XML root are not
        // applied and addView falls back to the wrapper's defaults.
        View userMicBackgroundSettingView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_user_mic_background_setting_view, null);
        root.addView(userMicBackgroundSettingView);
        final View checkStatus = userMicBackgroundSettingView.findViewById(R.id.iv_mic_bg_use_state);
        if (micBackgroundShowStatus) {
            checkStatus.setVisibility(View.VISIBLE);
        } else {
            checkStatus.setVisibility(View.GONE);
        }
        userMicBackgroundSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag: the new value is saved to the preference first, then
                // the checkmark visibility is updated to match.
                if (micBackgroundShowStatus) {
                    setMicBackgroundShowStatus(false);
                    checkStatus.setVisibility(View.GONE);
                } else {
                    setMicBackgroundShowStatus(true);
                    checkStatus.setVisibility(View.VISIBLE);
                }
            }
        });

        //服务协议
        View protocolMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.about, "協議條款", AppUserProtocolListActivity.class, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(protocolMenu);

        //意见反馈
        View feedbackMenu = MineMenuFactory.newInstance(this, inflater, R.mipmap.about, "建議反饋", UserFeedbackListActivity.class, false, getResources().getColor(R.color.setting_item_text_color));
        root.addView(feedbackMenu);

        //退出登录
        View Menu = MineMenuFactory.newInstance(this, inflater, R.mipmap.update, "退出登錄", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("退出將收不到好友消息");
            }
        }, false, getResources().getColor(R.color.setting_item_text_color));
        ((TextView) Menu.findViewById(R.id.mine_item_text)).setTextColor(Color.parseColor("#C90074"));
        ((TextView) Menu.findViewById(R.id.mine_item_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        root.addView(Menu);

        // attachToRoot is true, so the customer-service layout becomes the last child of the
        // wrapper.
        inflater.inflate(R.layout.layout_customer_service, root, true);

    }

    /**
     * This is the in-memory copy of the preference. The click handler reads it, and only
     * setMicBackgroundShowStatus changes it, which keeps it and the stored value in step.
     */
    private boolean micBackgroundShowStatus;
    private CommonPref mCommonPref;

    private void setMicBackgroundShowStatus(boolean micBackgroundShowStatus) {
        this.micBackgroundShowStatus = micBackgroundShowStatus;
        if (mCommonPref == null) {
            mCommonPref = CommonPref.instance(getApplicationContext());
        }
        // The value is written under the same key that getMicBackgroundShowStatus reads.
        mCommonPref.putBoolean("MIC_BACKGROUND_SHOW_STATUS", micBackgroundShowStatus);
    }

    private boolean getMicBackgroundShowStatus() {
        if (mCommonPref == null) {
            mCommonPref = CommonPref.instance(getApplicationContext());
        }
        // When nothing has been stored yet, the result is true, so the background is shown by
        // default.
        return mCommonPref.getBoolean("MIC_BACKGROUND_SHOW_STATUS", true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The number is requested again each time the activity becomes visible, so the label
        // reflects changes made in EditNumberActivity. onStart also follows onCreate on first
        // display, so that display sends the request from both places.
        requestSecurityNumber();
    }

    private void requestSecurityNumber() {
        RoomService.request("user/getMySecMobile", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.i("dev_log", e.toString());
                // On a network failure the label goes back to the placeholder and the flag is
                // cleared, but secNumber keeps its previous value.
                secTextView.setText("未綁定");
                isHasSecNumber = false;

            }

            @Override
            public void onSuccess(JSONObject data) {
                Log.i("NewSettingActivity",data.toJSONString());
                // The number counts as present only when the code is 200 and data.userMobile is
                // non-empty. Every other outcome falls through to the placeholder branch below.
                int code = data.getInteger("code");
                if (code == 200) {
                    Log.i("NewSettingActivity","has");
                    secNumber = data.getJSONObject("data").getString("userMobile");
                    if (!TextUtils.isEmpty(secNumber)) {

                        isHasSecNumber = true;
                        // This uses the same masking as the login phone row, with the same
                        // requirement of at least 7 characters.
                        String result = secNumber.substring(0, 3) + "****" + secNumber.substring(7);
                        secTextView.setText(result);
                        return;
                    }
                }
                secTextView.setText("未綁定");
                isHasSecNumber = false;

            }
        });
    }

    @Override
    public void onOkBtnClick() {
        super.onOkBtnClick();
        Bundle bundle = new Bundle();
        // ActivityUtil.logout receives a bundle with type 3, HomeActivity as the class and page 0.
        bundle.putInt("type", ActivityUtil.REFERER_TYPE_JUMP);
        bundle.putSerializable("class", HomeActivity.class);
        bundle.putInt("page", HomeActivity.TAB_ROOM);
        ActivityUtil.logout(NewSettingActivity.this, bundle);
    }

}

/*
 * The settings' protocol list: a title bar with a back arrow and two rows, the user licence and
 * the privacy policy, each opening its page in WebViewActivity (the "url" extra).
 */
package com.almefen.pipiyuewan.activity;

import android.os.Bundle;
import android.view.View;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.AppURLProvider;
import com.almefen.pipiyuewan.fragment.room.ActionBar;
import com.almefen.pipiyuewan.util.ActivityUtil;

public class AppUserProtocolListActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol_list);
        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.updateTitle("協議條款");
        actionBar.setPressBackListener(v -> finish());
        findViewById(R.id.ll_user_license).setOnClickListener((View v) ->
                ActivityUtil.gotoWebViewActivity(this, AppURLProvider.INSTANCE.getUserLicenseUrl()));
        findViewById(R.id.ll_privacy_policy).setOnClickListener((View v) ->
                ActivityUtil.gotoWebViewActivity(this, AppURLProvider.INSTANCE.getUserPrivacyLicenseUrl()));
    }
}

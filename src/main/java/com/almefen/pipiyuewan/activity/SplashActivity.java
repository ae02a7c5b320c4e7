/*
 * Entry screen that starts the heartbeat service and shows the privacy dialog until it has been
 * agreed. It then tries an automatic login and forwards either to the home flow or to the login
 * screen. The route depends only on whether a token was stored: the login callbacks fill token and
 * user, and onAutoLoginResult reads them.
 */
package com.almefen.pipiyuewan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.remote.AuthService;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.service.HeartBeatService;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonPref;
import com.almefen.pipiyuewan.widgt.CYPrivacyPolicyDialog;

import java.io.IOException;

public class SplashActivity extends UmengBaseActivity {

	private User user;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the activity was launched into a task that already holds other activities, it closes
		// at once instead of starting the app a second time.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		startService(new Intent(this, HeartBeatService.class));

		if (!CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree", false)){
			// Both buttons continue to autoLogin, so declining does not block the app.
			CYPrivacyPolicyDialog.show(this, getSupportFragmentManager(), new CYPrivacyPolicyDialog.OkCancelListener() {
				@Override
				public void onOk() {
					autoLogin();
				}

				@Override
				public void onCancel() {
					autoLogin();
				}
			});
		}else {
			autoLogin();
		}
	}

	private boolean loginResultReceived = false;
	private void autoLogin() {
		AuthService.autoLogin(new RestRequestCallback() {
			@Override
			public void onFailure(IOException exception) {
				loginResultReceived = true;
				onAutoLoginResult();
			}

			@Override
			public void onSuccess(JSONObject response) {
				Logger.json(response.toJSONString());
				// Only code 200 fills token and user. Any other code leaves token null and leads
				// to the login screen, as a network failure does.
				if (response.getIntValue("code") == 200) {
					token = response.getJSONObject("data").getString("rongToken");
					user = response.getJSONObject("data").getObject("user", User.class);
					Log.d("SplashActivity", "login success user=" + user.toString());
				}
				loginResultReceived = true;
				onAutoLoginResult();
			}
		});
	}

	private void onAutoLoginResult() {
		if(token!=null) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", ActivityUtil.REFERER_TYPE_JUMP);
			bundle.putSerializable("class", HomeActivity.class);
			bundle.putInt("page",HomeActivity.TAB_ROOM);
			// Passes any appointCreate extra from the launching intent on to the next screen.
			bundle.putString("appointCreate",getIntent().getStringExtra("appointCreate"));
			ActivityUtil.gotoRefererActivity(null, token, user, null, this, bundle);
		}else {
			Bundle bundle = new Bundle();
			bundle.putInt("type", ActivityUtil.REFERER_TYPE_JUMP);
			bundle.putSerializable("class", HomeActivity.class);
			bundle.putInt("page",HomeActivity.TAB_ROOM);
			ActivityUtil.gotoLoginActivity(this, bundle,true);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

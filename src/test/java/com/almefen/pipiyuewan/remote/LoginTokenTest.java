package com.almefen.pipiyuewan.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.testutil.TestBackend;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.io.IOException;

import okhttp3.FormBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SMS-code login against the backend stand-in, posting the forms AuthService posts, through the
 * app's HTTP client; the tokens are kept by RestJWTAuthInterceptor across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTokenTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.get();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.resetAppStatics();
    }

    private JSONObject post(String path, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        final JSONObject[] reply = new JSONObject[1];
        OkHttpClientUtil.doPost(RestService.REST_SERVER + path, form.build(), new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                assertSame(Looper.getMainLooper(), Looper.myLooper()); // callbacks touch views
                reply[0] = jsonObject;
            }
        });
        TestBackend.await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void smsCodeLoginGivesUserAndTokensThatSurviveARestart() {
        String mobile = "13800000001";
        assertEquals(200, post("loginCode", "mobile", mobile, "type", "1").getIntValue("code"));
        JSONObject reply = post("verifyCode", "mobile", mobile, "code", backend.store().lastSmsCode(mobile), "type", "1");
        assertEquals(200, reply.getIntValue("code"));
        JSONObject data = reply.getJSONObject("data");
        long uid = data.getJSONObject("user").getLongValue("uid");
        assertTrue(data.getJSONObject("user").getBooleanValue("newUser"));
        assertTrue(data.getString("rongToken").startsWith(uid + ":"));

        RestJWTAuthInterceptor.JWT = data.getString("token");
        RestJWTAuthInterceptor.REFRESH_TOKEN = data.getString("refreshToken");
        RestJWTAuthInterceptor.EXPIRE_TIME = data.getLongValue("expireTime");
        RestJWTAuthInterceptor.saveLocalJWTData();
        try {
            TestBackend.resetAppStatics(); // restart: nothing left in memory
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        RestJWTAuthInterceptor.loadLocalJWTData();
        assertEquals(data.getString("token"), RestJWTAuthInterceptor.JWT);
        assertEquals(data.getString("refreshToken"), RestJWTAuthInterceptor.REFRESH_TOKEN);
        assertEquals(data.getLongValue("expireTime"), RestJWTAuthInterceptor.EXPIRE_TIME);
        // the kept token is sent with requests and names the logged-in user
        assertEquals(200, post("user/getMySecMobile").getIntValue("code"));
    }

    @Test
    public void wrongCodeIsRefusedAndGivesNoToken() {
        String mobile = "13800000002";
        post("loginCode", "mobile", mobile, "type", "1");
        String code = backend.store().lastSmsCode(mobile);
        String wrong = code.equals("000000") ? "000001" : "000000";
        JSONObject reply = post("verifyCode", "mobile", mobile, "code", wrong, "type", "1");
        assertNotEquals(200, reply.getIntValue("code"));
        assertNull(reply.getJSONObject("data"));
        assertEquals(401, post("user/getMySecMobile").getIntValue("code"));
    }
}

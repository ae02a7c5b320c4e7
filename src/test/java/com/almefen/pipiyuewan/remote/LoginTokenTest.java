package com.almefen.pipiyuewan.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.testutil.TestBackend;

import java.io.IOException;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.almefen.pipiyuewan.testutil.AppTestRunner;

/**
 * SMS-code login through AuthService against the backend stand-in; the tokens AuthService keeps
 * (RestJWTAuthInterceptor) survive a restart and log the next requests in.
 */
@RunWith(AppTestRunner.class)
public class LoginTokenTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        TestBackend.resetAppStatics(); // no CommonPref left from an earlier test's application
        backend = TestBackend.get();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.resetAppStatics();
    }

    /** Runs call with a callback and returns the reply it got on the main thread. */
    private static JSONObject reply(Consumer<RestRequestCallback> call) {
        // A one-slot array lets the anonymous callback hand its reply back to this method.
        final JSONObject[] reply = new JSONObject[1];
        call.accept(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // Any transport failure fails the test at once instead of leaving await to time
                // out.
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                assertSame(Looper.getMainLooper(), Looper.myLooper()); // callbacks touch views
                reply[0] = jsonObject;
            }
        });
        // await keeps running the main looper until the reply is set, and fails after 10 s.
        TestBackend.await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void smsCodeLoginGivesUserAndTokensThatSurviveARestart() throws Exception {
        String mobile = "13800000001";
        assertEquals(200, reply(cb -> AuthService.sendLoginCode(mobile, cb)).getIntValue("code"));
        String code = backend.store().lastSmsCode(mobile);
        JSONObject login = reply(cb -> AuthService.verifyCode(mobile, code, cb));
        assertEquals(200, login.getIntValue("code"));
        JSONObject data = login.getJSONObject("data");
        long uid = data.getJSONObject("user").getLongValue("uid");
        assertTrue(data.getJSONObject("user").getBooleanValue("newUser"));
        assertTrue(data.getString("rongToken").startsWith(uid + ":"));

        TestBackend.resetAppStatics(); // restart: nothing left in memory
        // The statics were just cleared, so the token values checked below can only come from what
        // loading reads back from local storage.
        RestJWTAuthInterceptor.loadLocalJWTData();
        assertEquals(data.getString("token"), RestJWTAuthInterceptor.JWT);
        assertEquals(data.getString("refreshToken"), RestJWTAuthInterceptor.REFRESH_TOKEN);
        assertEquals(data.getLongValue("expireTime"), RestJWTAuthInterceptor.EXPIRE_TIME);
        // the kept token is sent with requests and names the logged-in user
        assertEquals(200, reply(cb -> RoomService.request("user/myMoney", cb)).getIntValue("code"));
    }

    @Test
    public void wrongCodeIsRefusedAndKeepsNoToken() {
        String mobile = "13800000002";
        reply(cb -> AuthService.sendLoginCode(mobile, cb));
        String code = backend.store().lastSmsCode(mobile);
        // Picks a code that surely differs from the sent one: a sent code of 000000 gives 000001,
        // and any other gives 000000.
        String wrong = code.equals("000000") ? "000001" : "000000";
        JSONObject login = reply(cb -> AuthService.verifyCode(mobile, wrong, cb));
        assertNotEquals(200, login.getIntValue("code"));
        assertEquals("", RestJWTAuthInterceptor.JWT);
        assertEquals(401, reply(cb -> RoomService.request("user/myMoney", cb)).getIntValue("code"));
    }
}

/*
 * Test helper: starts the backend stand-in once per test JVM on a free localhost port and points
 * the app's test environment at it (Env.TEST_REST_SERVER_PROPERTY), before anything reads
 * RestService.REST_SERVER; runs the main looper until an awaited reply has arrived; and clears
 * what the app keeps in statics between tests (the CommonPref instance, the login tokens).
 */
package com.almefen.pipiyuewan.testutil;

import static org.junit.Assert.fail;

import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestService;
import com.almefen.pipiyuewan.util.CommonPref;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        start();
        if (!server.baseUrl().equals(RestService.REST_SERVER)) {
            throw new IllegalStateException("RestService.REST_SERVER was read before TestBackend.get(): "
                    + RestService.REST_SERVER);
        }
        return server;
    }

    /**
     * Starts the stand-in and names it to the app without reading REST_SERVER: for a test class's
     * @BeforeClass when the application (VactorApplication) reads the address while it starts.
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.shared();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            System.setProperty(Env.TEST_REST_SERVER_PROPERTY, server.baseUrl());
        }
        return server;
    }

    /** Runs main-looper tasks until done holds (replies are delivered there); fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("no reply within 10 s");
    }

    /** Forgets the CommonPref instance (it holds the finished test's preferences) and the tokens. */
    public static void resetAppStatics() throws Exception {
        Field inst = CommonPref.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        RestJWTAuthInterceptor.JWT = "";
        RestJWTAuthInterceptor.REFRESH_TOKEN = "";
        RestJWTAuthInterceptor.EXPIRE_TIME = 0;
    }
}

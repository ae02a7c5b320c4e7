/*
 * Test helper: starts the backend stand-in once per test JVM on a free localhost port and points
 * the app's test environment at it (Env.TEST_REST_SERVER_PROPERTY), before anything reads
 * RestService.REST_SERVER; runs the main looper until an awaited reply has arrived; and clears
 * what the app keeps in statics between tests (the CommonPref instance, the login tokens, events
 * still on their way to the main thread).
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

import org.greenrobot.eventbus.EventBus;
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

    /**
     * Forgets the CommonPref instance (it holds the finished test's preferences) and the tokens,
     * and lets EventBus deliver what background threads posted to the main thread: its main poster
     * sends itself one looper message and waits for it, and Robolectric drops the main looper's
     * queue after a test, which would leave the poster waiting for good (no such event would reach
     * a later test).
     */
    public static void resetAppStatics() throws Exception {
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(EventBus.getDefault());
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        for (int i = 0; i < 500 && active.getBoolean(poster); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        active.setBoolean(poster, false);
        Field inst = CommonPref.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        RestJWTAuthInterceptor.JWT = "";
        RestJWTAuthInterceptor.REFRESH_TOKEN = "";
        RestJWTAuthInterceptor.EXPIRE_TIME = 0;
    }
}

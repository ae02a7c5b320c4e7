/*
 * Test helper: starts the backend stand-in once per test JVM on a free localhost port and points
 * the app's test environment at it (Env.TEST_REST_SERVER_PROPERTY), before anything reads
 * RestService.REST_SERVER; runs the main looper until an awaited reply has arrived; and clears
 * what the app keeps in statics between tests (the CommonPref instance, the login tokens, EventBus's
 * main-thread delivery), once the last test's requests are answered.
 */
package com.almefen.pipiyuewan.testutil;

import static org.junit.Assert.fail;

import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.backend.BackendServer;
import com.almefen.pipiyuewan.core.room.BgMusicCore;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.remote.RestJWTAuthInterceptor;
import com.almefen.pipiyuewan.remote.RestService;
import com.almefen.pipiyuewan.util.CommonPref;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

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

    /** Forgets the CommonPref instance (it holds the finished test's preferences) and the tokens. */
    public static void resetAppStatics() throws Exception {
        Field inst = CommonPref.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        RestJWTAuthInterceptor.JWT = "";
        RestJWTAuthInterceptor.REFRESH_TOKEN = "";
        RestJWTAuthInterceptor.EXPIRE_TIME = 0;
    }

    /**
     * Waits (2 s at most) until the app's HTTP client has no call in flight: a reply to the last
     * test's request is then posted before the runner drops the main looper's queue, not while the
     * next test's application is being set up.
     */
    public static void awaitLastRequests() throws Exception {
        Field field = OkHttpClientUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        Dispatcher calls = client == null ? null : client.dispatcher();
        long end = System.currentTimeMillis() + 2_000;
        while (calls != null && calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Lets EventBus deliver to the main thread again: an event posted from another thread while the
     * last test ended left its main poster waiting for a message that Robolectric dropped with
     * that test's looper queue, so no later event posted off the main thread would arrive. The
     * events still queued were for the last test's screens and are dropped too, and so are those
     * screens' subscriptions; the app's singletons (VoiceRoomCore, BgMusicCore) stay subscribed.
     */
    public static void unstickEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        Object bus = instance.get(null);
        if (bus == null) {
            return;
        }
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(bus);
        Field queueField = poster.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(poster);
        Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (poster) {
            while (poll.invoke(queue) != null) {
                // dropped
            }
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster, false);
        }
        // The last test's screens were never destroyed, so they are still subscribed and would
        // get this test's events (the room's live lists among them) on the main thread.
        Field subscribersField = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribersField.setAccessible(true);
        List<Object> subscribers;
        synchronized (bus) {
            subscribers = new ArrayList<>(((Map<?, ?>) subscribersField.get(bus)).keySet());
        }
        for (Object subscriber : subscribers) {
            if (!(subscriber instanceof VoiceRoomCore) && !(subscriber instanceof BgMusicCore)) {
                ((EventBus) bus).unregister(subscriber);
            }
        }
    }
}

/*
 * Runner of the tests that run the app itself (VactorApplication from the manifest): before
 * Robolectric creates the application, which already asks the server in its onCreate, it starts
 * the sandbox's backend stand-in (BackendServer.shared(), the one TestBackend.get() hands out)
 * and points the test environment at it; and it drops what the last test's background work
 * (replies, image loads) posted to the main looper after that test ended, which would otherwise
 * run on that test's screens while this test's application is not yet there, and lets EventBus
 * deliver to the main thread again (TestBackend.unstickEventBus).
 */
package com.almefen.pipiyuewan.testutil;

import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.backend.BackendServer;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowPausedLooper;

public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> server = sandbox.bootstrappedClass(BackendServer.class);
        Object shared = server.getMethod("shared").invoke(null);
        System.setProperty(Env.TEST_REST_SERVER_PROPERTY, (String) server.getMethod("baseUrl").invoke(shared));
        sandbox.bootstrappedClass(ShadowPausedLooper.class).getMethod("resetLoopers").invoke(null);
        sandbox.bootstrappedClass(TestBackend.class).getMethod("unstickEventBus").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}

/*
 * Runner of the tests that run the app itself (VactorApplication from the manifest): it starts
 * the backend stand-in before Robolectric creates the application, which already asks the server
 * in its onCreate, and points the test environment at it. The stand-in's package is loaded once
 * for the JVM, not per sandbox, so every sandbox talks to the same server the tests read.
 */
package com.almefen.pipiyuewan.testutil;

import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            System.setProperty(Env.TEST_REST_SERVER_PROPERTY, BackendServer.shared().baseUrl());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.almefen.pipiyuewan.backend")
                .build();
    }
}

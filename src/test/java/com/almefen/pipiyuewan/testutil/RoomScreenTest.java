/*
 * Base of the room screen tests: starts the backend stand-in before the application, logs a new
 * stand-in user into the app before each test (RoomScreens.login) and leaves the room and logs
 * out after it.
 */
package com.almefen.pipiyuewan.testutil;

import com.almefen.pipiyuewan.backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public abstract class RoomScreenTest {
    protected Store store;
    protected Store.UserRecord me;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void logIn() {
        store = TestBackend.get().store();
        me = RoomScreens.login(store);
    }

    @After
    public void leaveRoom() throws Exception {
        RoomScreens.leave();
    }
}

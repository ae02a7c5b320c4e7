/*
 * Runner of the tests that run the app itself (VactorApplication from the manifest): before
 * Robolectric creates the application, which already asks the server in its onCreate, it starts
 * the sandbox's backend stand-in (BackendServer.shared(), the one TestBackend.get() hands out)
 * and points the test environment at it; and it drops what the last test's background work
 * (replies, once its requests are done: TestBackend.awaitLastRequests; image loads) posted to the
 * main looper after that test ended, which would otherwise run on that test's screens while this
 * test's application is not yet there, and lets EventBus deliver to the main thread again
 * (TestBackend.unstickEventBus). Once the application is there, starts of activities are checked
 * against the manifest as a device checks them (checkManifest).
 */
package com.almefen.pipiyuewan.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;

import com.almefen.pipiyuewan.app.Env;
import com.almefen.pipiyuewan.backend.BackendServer;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowPackageManager;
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
        sandbox.bootstrappedClass(TestBackend.class).getMethod("awaitLastRequests").invoke(null);
        sandbox.bootstrappedClass(ShadowPausedLooper.class).getMethod("resetLoopers").invoke(null);
        sandbox.bootstrappedClass(TestBackend.class).getMethod("unstickEventBus").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(AppTestRunner.class).getMethod("checkManifest").invoke(null);
    }

    /**
     * Starting an activity that no manifest declares throws, as on a device. The device's own
     * activities are there: the gallery (a picture picked: ACTION_PICK or ACTION_GET_CONTENT of
     * image/*), a crop app, the camera and the dialog that asks for a runtime permission.
     */
    public static void checkManifest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        host(packages, "com.android.gallery3d/.PickActivity", Intent.ACTION_PICK, "image/*");
        host(packages, "com.android.gallery3d/.PickActivity", Intent.ACTION_GET_CONTENT, "image/*");
        host(packages, "com.android.camera2/.CaptureActivity", MediaStore.ACTION_IMAGE_CAPTURE, null);
        host(packages, "com.android.camera2/.CropActivity", "com.android.camera.action.CROP", "image/*");
        // the package that Robolectric's package manager names as the permission controller
        host(packages, "org.robolectric.permissioncontroller/.GrantPermissionsActivity",
                "android.content.pm.action.REQUEST_PERMISSIONS", null);
    }

    private static void host(ShadowPackageManager packages, String activity, String action, String type) {
        ComponentName name = ComponentName.unflattenFromString(activity);
        packages.addActivityIfNotPresent(name);
        IntentFilter filter = type == null ? new IntentFilter(action) : IntentFilter.create(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(name, filter);
    }
}

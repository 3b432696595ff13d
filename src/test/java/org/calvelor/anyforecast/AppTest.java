/*
 * Base for the app tests: one HTTP server is started per JVM, and before each test the UserData
 * instance, the last location fix and the radar colour map are reset. Subclasses may store user
 * data as JSON in the "userData" preferences before startApp builds MainActivity. They then drive
 * the paused main looper with idle and waitFor while the app's background threads work. closeApp
 * tears the activity down after each test.
 */
package org.calvelor.anyforecast;

import android.content.Context;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.pollen.UserData;
import org.calvelor.anyforecast.radar.RadarDataManager;
import org.calvelor.anyforecast.tools.LocationTools;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app as a phone would under Robolectric, against the stand-in data server; each test
 * starts from a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static so the server outlives each test instance; the null check in startServer skips the
     * start call for later test classes in the same JVM.
     */
    protected static HttpServer server;
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = DataServer.startIfNotRunning(DataServer.DEFAULT_PORT);
        }
    }

    @Before
    public void freshInstall() throws Exception {
        // Clearing the private static field by reflection drops any UserData object an earlier
        // test in this JVM left behind.
        Field instance = UserData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These static fields also outlive a test; without the reset, an earlier fix would change
        // what sortLocations does.
        LocationTools.lastLocation = null;
        RadarDataManager.colormap = R.array.colormap_blue;
    }

    @After
    public void closeApp() {
        // controller is still null when a test fails before startApp, so there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Stores user data as the app keeps it, before the app starts. */
    protected static void storeUserData(String json) {
        // commit writes synchronously, so the JSON is in place before startApp builds
        // MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("data", json).commit();
    }

    /** Starts the app and waits out its splash screen. */
    protected MainActivity startApp() {
        // setup runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        return controller.get();
    }

    protected void selectPage(int itemId) {
        BottomNavigationView navigationBar = controller.get().findViewById(R.id.navigation_bar);
        navigationBar.setSelectedItemId(itemId);
        idle(100);
    }

    protected static void idle(long millis) {
        // Runs the main looper's tasks due within millis and advances its clock that far;
        // background threads are not waited for.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, giving the app's threads time to work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, about 20 s of looper time and 5 s of real sleep, before the
        // assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(25);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /**
     * Checks only the view's own flag, not its parents', and counts a missing view as not visible.
     */
    protected static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}

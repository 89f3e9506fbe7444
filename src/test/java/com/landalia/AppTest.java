/*
 * Shared base for the Robolectric tests: it gives access to the app, a back-key press and a
 * polling wait, and it clears static state after each test. Tests that wait for background threads
 * or network replies call await. await drains the main looper between checks, so results posted to
 * it are seen.
 */
package com.landalia;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.KeyEvent;
import android.os.Looper;

import com.landalia.data.DeviceDao;
import com.landalia.global.DeviceManager;
import com.p2p.core.http.AccountApi;
import com.p2p.core.http.DeviceSyncApi;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each runs in a new app, but Robolectric keeps static fields between tests, so
 * the singletons that hold one run's state are dropped afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The back key as Android sends it, down then up.
     */
    protected static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Runs the main looper until the condition holds (background threads and UDP replies).
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give about five seconds before the test fails.
        for (int i = 0; i < 250; i++) {
            // Idling before each check runs any work that background threads posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    @After
    public void dropSingletons() throws Exception {
        // the app's own threads (device saves, UDP listeners) end first, or they would reach the next test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only Thread subclasses declared in the app's packages match; join waits up to 5
            // seconds for each one and then moves on.
            if (thread.getClass().getName().startsWith("com.landalia")) {
                thread.join(5000);
            }
        }
        for (Class<?> c : new Class<?>[]{DeviceManager.class, DeviceSyncApi.class, AccountApi.class, DeviceDao.class}) {
            // DeviceDao keeps its state in a field named helper; the other three classes keep it
            // in one named instance.
            Field field = c.getDeclaredField(c == DeviceDao.class ? "helper" : "instance");
            field.setAccessible(true);
            // The helper is closed before it is dropped, so the next test opens its database anew.
            if (field.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
    }
}

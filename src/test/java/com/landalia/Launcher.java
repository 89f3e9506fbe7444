/*
 * Builds one activity from system properties, runs the main looper for a while and prints what the
 * screen ends up showing. The launch method turns the properties into an intent and starts the
 * screen with setup. It then drives the looper until the time runs out or the screen finishes.
 * Finally it walks the window's view tree and reports the latest dialog, the last toast, the next
 * started intent and the finishing state.
 */
package com.landalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one screen of the app under Robolectric as Android would (MyApp first), for a try by hand
 * (see the README): -Dactivity=NAME, extras as -Dextra.KEY=VALUE (an int written #12), and
 * -Dseconds=N of the main looper. Prints the texts the screen shows and whether it finished.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("com.landalia.activity." + System.getProperty("activity"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                String value = System.getProperty(name);
                if (value.startsWith("#")) {
                    // substring(6) drops the "extra." prefix, so -Dextra.connectType=#2 puts the
                    // int 2 under "connectType"; a value that doesn't start with "#" is put as a
                    // string.
                    intent.putExtra(name.substring(6), Integer.parseInt(value.substring(1)));
                } else {
                    intent.putExtra(name.substring(6), value);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The duration is whole seconds of wall time, one by default.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "1"));
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            // Each round advances the looper clock by 100 ms and also sleeps 100 ms, so both
            // posted delays and background threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== " + screen.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== started: " + (next == null ? "none" : next.toUri(0)));
        System.out.println("== finished: " + activity.isFinishing());
        activity.finish();
    }

    private static void print(View view) {
        // Only visible text views with non-empty text are printed; groups are walked depth first,
        // so the texts come out in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

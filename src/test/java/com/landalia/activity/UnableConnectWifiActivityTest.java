/*
 * Tests the screen shown when the phone cannot join the device's access point. The screen has two
 * pages under one title bar. Its back button returns from the manual page before it closes the
 * screen, and its next button forwards the device details to the waiting screen. The test also
 * checks that every broadcast ending the add-device flow closes it.
 */
package com.landalia.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.landalia.AppTest;
import com.zhianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnableConnectWifiActivityTest extends AppTest {

    private static UnableConnectWifiActivity start() {
        // The key apDeciceid is read under that spelling; the test checks that its value reaches
        // the next screen as deviceId.
        Intent intent = new Intent(app(), UnableConnectWifiActivity.class).putExtra("apWifiName", "GW_AP_123")
                .putExtra("apDeciceid", "123").putExtra("devicePwd", "pwd1").putExtra("connectType", 2);
        return Robolectric.buildActivity(UnableConnectWifiActivity.class, intent).setup().get();
    }

    private static String text(UnableConnectWifiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesSwitchAndTheManualPageLeadsToWaiting() {
        UnableConnectWifiActivity activity = start();
        assertEquals(activity.getString(R.string.connecting_to), text(activity, R.id.tv_title));
        assertTrue(text(activity, R.id.tx_hint).contains("GW_AP_123"));
        // bt_manual switches to the page that asks the user to pick the device's network; idling
        // lets the switch run before the title is read.
        activity.findViewById(R.id.bt_manual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.choosee_device_wifi), text(activity, R.id.tv_title));

        activity.findViewById(R.id.bt_wifi_settings).performClick();
        // The Wi-Fi settings button starts the system settings screen by its action alone.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.bt_next).performClick();
        Intent wait = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaitApConnectWifiActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals("123", wait.getStringExtra("deviceId"));
        assertEquals("GW_AP_123", wait.getStringExtra("apWifiName"));
        assertEquals("pwd1", wait.getStringExtra("devicePwd"));
        assertEquals(2, wait.getIntExtra("connectType", 0));

        // The first back press returns to the first page, and the second one closes the screen.
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(activity.getString(R.string.connecting_to), text(activity, R.id.tv_title));
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachEndOfTheAddFlowClosesTheScreen() {
        for (String action : new String[]{"com.zhianjing.ADD_CONTACT_SUCCESS", "com.zhianjing.RADAR_SET_WIFI_SUCCESS",
                "com.zhianjing.EXIT_ADD_DEVICE", "com.zhianjing.RADAR_SET_WIFI_FAILED"}) {
            // A new screen is started for each action, because each broadcast finishes the screen
            // it reaches.
            UnableConnectWifiActivity activity = start();
            app().sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(action, activity.isFinishing());
        }
    }
}

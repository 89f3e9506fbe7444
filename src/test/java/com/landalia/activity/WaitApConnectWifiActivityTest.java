/*
 * Tests the screen that waits for a device, once it joins Wi-Fi, to announce itself by a UDP
 * datagram on port 9988, and then adds it for the user. Each test starts the screen with device
 * 123 and password pwd1 and sends replies from a local socket. It then checks the saved device,
 * the server copy, the saved access-point entry and the broadcasts that end the add flow.
 * Controllers are kept so that the @After method can destroy every screen before AppTest's own
 * @After waits for the app's threads.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.landalia.AppTest;
import com.landalia.data.DeviceDao;
import com.landalia.data.DeviceEntity;
import com.landalia.global.AppConstants;
import com.landalia.global.DeviceManager;
import com.landalia.global.MyApp;
import com.landalia.sync.DeviceSyncTest;
import com.p2p.core.P2PManager;
import com.zhianjing.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaitApConnectWifiActivityTest extends AppTest {
    /**
     * Every started screen, in order, so that none outlives its test.
     */
    private final List<ActivityController<WaitApConnectWifiActivity>> controllers = new ArrayList<>();

    private WaitApConnectWifiActivity start(int connectType) {
        Intent intent = new Intent(app(), WaitApConnectWifiActivity.class).putExtra("deviceId", "123")
                .putExtra("apWifiName", "GW_AP_123").putExtra("devicePwd", "pwd1").putExtra("connectType", connectType);
        controllers.add(Robolectric.buildActivity(WaitApConnectWifiActivity.class, intent).setup());
        return controllers.get(controllers.size() - 1).get();
    }

    /**
     * The device's reply: a JSON datagram to 127.0.0.1:9988, sent once the screen is listening.
     */
    private static void reply(String contactId) throws Exception {
        // The 300 ms pause gives the screen's listener time to bind the port; a datagram sent
        // before that would be lost.
        Thread.sleep(300);
        // contactId picks the device; type 7 and subType 2 become the saved contactType and
        // subType.
        byte[] data = ("{\"contactId\":\"" + contactId + "\",\"type\":7,\"subType\":2}")
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 9988));
        }
    }

    private static boolean sent(String action) {
        // Scans every broadcast the app has sent during the test, whatever received it.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static boolean apWifiSaved() {
        // The screen stores the access point under its name in the ap_wifi preferences when it
        // starts, and removes it once the device is added.
        return app().getSharedPreferences("ap_wifi", 0).contains("GW_AP_123");
    }

    @After
    public void stopListening() {
        for (ActivityController<WaitApConnectWifiActivity> controller : controllers) {
            controller.destroy();
        }
        controllers.clear();
    }

    @Test
    public void theExpectedDeviceReplyAddsTheDeviceAndOthersAreIgnored() throws Exception {
        final WaitApConnectWifiActivity activity = start(1);
        assertTrue(apWifiSaved());
        // A reply for another id leaves the screen waiting and adds nothing.
        reply("999");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(DeviceManager.getInstance().findById("999"));

        reply("123");
        await(activity::isFinishing);
        // A new device takes its id as its name; the password is stored both as typed and as
        // P2PManager encrypts it.
        DeviceEntity device = DeviceDao.findDevices(MyApp.app, AppConstants.userId).get(0);
        assertEquals("123", device.contactName);
        assertEquals(7, device.contactType);
        assertEquals(2, device.subType);
        assertEquals(AppConstants.DEFAULT_STATE, device.state);
        assertEquals("pwd1", device.userPassword);
        assertEquals(P2PManager.getInstance().encryptPassword("pwd1"), device.contactPassword);
        assertEquals("123", DeviceSyncTest.serverDevices().get("123").deviceName);
        assertFalse(apWifiSaved());
        assertTrue(sent("com.zhianjing.RADAR_SET_WIFI_SUCCESS"));
        assertEquals(activity.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKnownDeviceIsBoundWithTheNewPassword() throws Exception {
        DeviceEntity known = new DeviceEntity();
        known.contactId = "123";
        known.contactName = "Door";
        known.state = 1;
        // The device is already in the manager, so the reply binds it instead of adding a copy:
        // its name stays, and bindFlag becomes 1 on both the phone and the server.
        DeviceManager.getInstance().addDevice(known);
        WaitApConnectWifiActivity activity = start(1);
        reply("123");
        await(activity::isFinishing);
        DeviceEntity device = DeviceDao.findDevices(MyApp.app, AppConstants.userId).get(0);
        assertEquals("Door", device.contactName);
        assertEquals(1, device.bindFlag);
        assertEquals("pwd1", device.userPassword);
        assertEquals(P2PManager.getInstance().encryptPassword("pwd1"), device.contactPassword);
        assertEquals(1, DeviceSyncTest.serverDevices().get("123").bindFlag);
    }

    @Test
    public void heardItSavesANewDeviceAsPresent() {
        WaitApConnectWifiActivity activity = start(1);
        // bt_listen adds the device at once, without a reply; drop flag "1" on the server marks it
        // present.
        activity.findViewById(R.id.bt_listen).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, DeviceDao.findDevices(MyApp.app, AppConstants.userId).size());
        assertEquals("1", DeviceSyncTest.serverDevices().get("123").getDropFlag());
        assertFalse(apWifiSaved());
    }

    @Test
    public void aBusyPortEndsTheWait() throws Exception {
        // Holding port 9988 first makes the screen's own bind fail, which ends the wait with the
        // port_is_occupied toast.
        try (DatagramSocket busy = new DatagramSocket(9988)) {
            final WaitApConnectWifiActivity activity = start(1);
            await(activity::isFinishing);
            assertEquals(activity.getString(R.string.port_is_occupied), ShadowToast.getTextOfLatestToast());
            assertTrue(sent("com.zhianjing.RADAR_SET_WIFI_FAILED"));
        }
    }

    @Test
    public void theLoadingBarRunningOutEndsTheWait() {
        WaitApConnectWifiActivity plain = start(1);
        // The wait ends between 99 and 101 seconds of looper time: the screen is still open at 99
        // and finished at 101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertFalse(plain.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(plain.isFinishing());
        // With connectType 1, the timeout only finishes the screen, broadcasts the failure and
        // shows a toast; nothing else is started.
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(sent("com.zhianjing.RADAR_SET_WIFI_FAILED"));
        assertEquals(plain.getString(R.string.other_was_checking), ShadowToast.getTextOfLatestToast());
        // The first screen is destroyed here so it stops listening before the second one starts.
        stopListening();

        // With connectType 2, the timeout instead opens NetworkModeActivity and passes the type
        // on.
        WaitApConnectWifiActivity ap = start(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        Intent next = shadowOf(ap).getNextStartedActivity();
        assertEquals(NetworkModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("connectType", 0));
    }

    @Test
    public void backAsksBeforeLeaving() {
        WaitApConnectWifiActivity activity = start(1);
        // The back button and the back key both open the give-up dialog; cancel closes the dialog
        // and keeps the screen.
        activity.findViewById(R.id.back_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.give_up_add_device),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Confirm broadcasts EXIT_ADD_DEVICE, which other screens of the add flow close on, and
        // finishes this one.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(sent("com.zhianjing.EXIT_ADD_DEVICE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void didNotHearShowsBothReasons() {
        WaitApConnectWifiActivity activity = start(1);
        // The not-heard link opens a dialog that lists the reasons; its second line is numbered
        // "2." before wifi_fail_reason4.
        activity.findViewById(R.id.tx_not_listen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2." + activity.getString(R.string.wifi_fail_reason4),
                ((TextView) dialog.findViewById(R.id.tx_not_hear2)).getText().toString());
        assertEquals(activity.getString(R.string.no_hear_connect_success),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }
}

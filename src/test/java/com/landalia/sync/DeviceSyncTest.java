/*
 * Tests device sync between the phone's database and the server through DeviceSyncApi. The helpers
 * put devices on the server, read the server back and read the phone's rows for the current user,
 * while recorder logs each callback of a sync in order. The rules checked are these: the later
 * modify time wins, a drop on either side is kept, and devices found on one side only are copied
 * to the other. Paging reads every page before one sync, and each server change raises a version
 * counter that the phone keeps in DeviceInfoStore.
 */
package com.landalia.sync;

import com.landalia.AppTest;
import com.landalia.data.DeviceDao;
import com.landalia.data.DeviceEntity;
import com.landalia.data.PreferencesManager;
import com.landalia.global.AppConstants;
import com.landalia.global.DeviceManager;
import com.landalia.global.MyApp;
import com.landalia.listener.DeviceSyncCallback;
import com.landalia.utils.DeviceInfoStore;
import com.landalia.utils.DeviceSyncUtils;
import com.libhttp.entity.DeviceSync;
import com.libhttp.entity.LoadDeviceResult;
import com.libhttp.subscribers.SubscriberListener;
import com.libhttp.utils.DeviceInfoCastUtils;
import com.p2p.core.http.DeviceSyncApi;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeviceSyncTest extends AppTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one word, so a test can compare the whole sequence; onDevicesUpdated
     * notes the list size, or null.
     */
    private final DeviceSyncCallback recorder = new DeviceSyncCallback() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onError(String error, Throwable throwable) {
            events.add("error");
        }

        @Override
        public void onDevicesUpdated(List<DeviceSync> list) {
            events.add(list == null ? "updated null" : "updated " + list.size());
        }
    };

    static DeviceEntity device(String id, String name, int state, String modifyTime) {
        DeviceEntity entity = new DeviceEntity();
        entity.contactId = id;
        entity.contactName = name;
        entity.state = state;
        entity.modifyTime = modifyTime;
        return entity;
    }

    static void putOnServer(DeviceEntity... devices) {
        List<DeviceSync> list = new ArrayList<>();
        for (DeviceEntity entity : devices) {
            list.add(DeviceSyncUtils.toDeviceSync(entity));
        }
        // Each device put counts as one server change, so 101 devices in one call give version
        // 101.
        DeviceSyncApi.getInstance().addDevices(list, new Ignore());
    }

    /**
     * What the server replacement holds, read through its own load call.
     */
    public static Map<String, DeviceSync> serverDevices() {
        final Map<String, DeviceSync> devices = new HashMap<>();
        // The map is filled before the return only because loadDevices calls the listener before
        // it returns.
        DeviceSyncApi.getInstance().loadDevices("0", 1000, 0, new Ignore() {
            @Override
            public void onNext(Object model) {
                for (DeviceSync device : DeviceInfoCastUtils.getDevices(((LoadDeviceResult) model).getDeviceInfo())) {
                    devices.put(device.getDeviceID(), device);
                }
            }
        });
        return devices;
    }

    static Map<String, DeviceEntity> phoneDevices() {
        Map<String, DeviceEntity> devices = new HashMap<>();
        // findDevicesForSync also returns rows marked dropped, as device 200 with state 0 shows
        // below.
        for (DeviceEntity entity : DeviceDao.findDevicesForSync(MyApp.app, AppConstants.userId)) {
            devices.put(entity.contactId, entity);
        }
        return devices;
    }

    @Test
    public void appStartSyncsThePhoneAndTheServerByTheirRules() throws Exception {
        DeviceManager.getInstance(); // its list is loaded before the login is restored
        PreferencesManager.getInstance().putString(app(), "gwell", "userId", "7");
        AppConstants.userId = "7";
        // These are the phone rows with their modify times: 100 has none, 200 is dropped and 700
        // holds the text "null". Device 900 belongs to user 8 and must not reach this user's
        // server list.
        DeviceDao.saveDevice(app(), "7", device("100", "phone only", 1, ""));
        DeviceDao.saveDevice(app(), "7", device("200", "dropped on phone", 0, "300"));
        DeviceDao.saveDevice(app(), "7", device("300", "renamed on phone", 1, "300"));
        DeviceDao.saveDevice(app(), "7", device("400", "old on phone", 1, "100"));
        DeviceDao.saveDevice(app(), "7", device("700", "no time on phone", 1, "null"));
        DeviceDao.saveDevice(app(), "8", device("900", "another user's", 1, "100"));
        // Each shared device is compared by modify time: the phone's 200 at 300 beats the server's
        // 200, and 300 at 300 beats 100. But 400 at 100 loses to the server's 500.
        putOnServer(device("200", "dropped on phone", 1, "200"), device("300", "old", 1, "100"),
                device("400", "renamed on server", 1, "500"), device("500", "server only", 1, "500"),
                device("600", "dropped on server", 0, "500"), device("700", "old", 1, "100"));
        // The user id is cleared so that the check below proves onCreate restores it from the
        // gwell preferences.
        AppConstants.userId = "";

        ((MyApp) app()).onCreate();
        // Start-up syncs on background threads; 500 in the manager and 400 renamed on the phone
        // show that both directions are done.
        await(() -> DeviceManager.getInstance().findById("500") != null
                && "renamed on server".equals(phoneDevices().get("400").contactName));

        assertEquals("7", AppConstants.userId);
        Map<String, DeviceEntity> phone = phoneDevices();
        // 600, dropped on the server, never reaches the phone, while the phone keeps its own
        // dropped 200.
        assertEquals(Arrays.asList("100", "200", "300", "400", "500", "700"), new ArrayList<>(new TreeSet<>(phone.keySet())));
        assertEquals(0, phone.get("200").state);
        assertEquals("renamed on phone", phone.get("300").contactName);
        assertEquals(1, phone.get("500").state);
        assertNotNull(DeviceManager.getInstance().findById("300"));
        Map<String, DeviceSync> server = serverDevices();
        assertEquals(7, server.size());
        // Devices 100 and 700 had no usable time, so they are sent with the current time in
        // seconds.
        assertTrue(Long.parseLong(server.get("100").getModifyTime()) > 1700000000L);
        // Drop flag "0" on the server marks 200 dropped, following the phone's newer drop.
        assertEquals("0", server.get("200").getDropFlag());
        assertEquals("renamed on phone", server.get("300").deviceName);
        assertEquals("renamed on server", server.get("400").deviceName);
        assertEquals("no time on phone", server.get("700").deviceName);
        assertTrue(Long.parseLong(server.get("700").getModifyTime()) > 1700000000L);
        assertNull(server.get("900"));
        // six devices put on the server, then the upload, the delete and the two updates
        assertEquals(10, DeviceInfoStore.getInstance().with(app()).getVersion());
    }

    @Test
    public void serverOnlyDevicesAreReportedBetweenStartAndFinish() throws Exception {
        // Only the server has 500, so the sync reports one device between start and finish; the
        // manager picks it up later, hence the await.
        putOnServer(device("500", "server only", 1, "500"));
        DeviceSyncService.getInstance().init(app()).startSync(recorder);
        assertEquals(Arrays.asList("start", "updated 1", "finish"), events);
        await(() -> DeviceManager.getInstance().findById("500") != null);
    }

    @Test
    public void allPagesAreLoadedBeforeOneSync() {
        // a full page of 100 devices, then a page with the one the phone has as well
        DeviceEntity[] devices = new DeviceEntity[101];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = device(String.valueOf(1000 + i), "camera", 1, "500");
        }
        putOnServer(devices);
        // The last device is also on the phone with the same time, so only the first 100 are
        // reported and nothing is uploaded, which leaves the version at 101.
        DeviceDao.saveDevice(app(), AppConstants.userId, devices[100]);
        DeviceSyncService.getInstance().init(app()).startSync(recorder);
        assertEquals(Arrays.asList("start", "updated 100", "finish"), events);
        assertEquals(101, DeviceInfoStore.getInstance().with(app()).getVersion());
    }

    @Test
    public void serverCodesTakeTheirBranches() throws Exception {
        DeviceManager.getInstance().addDevice(device("100", "phone only", 1, "0"));
        // "1090200E": the phone asks from a version the server has not reached: nothing is synced
        DeviceInfoStore.getInstance().with(app()).saveVersion("50");
        DeviceSyncService.getInstance().init(app()).startSync(recorder);
        assertEquals(Arrays.asList("start", "updated null", "finish"), events);
        // Nothing was uploaded either, so the server stays empty.
        assertTrue(serverDevices().isEmpty());
        // "10901004": an empty page; the phone's devices are uploaded
        events.clear();
        DeviceInfoStore.getInstance().with(app()).saveVersion("x");
        DeviceSyncService.getInstance().init(app()).startSync(recorder);
        // The second finish follows the upload of the phone's device 100.
        assertEquals(Arrays.asList("start", "updated 0", "finish", "finish"), events);
        assertNotNull(serverDevices().get("100"));
    }

    @Test
    public void uploaderSendsAddUpdateAndDeleteAndKeepsTheVersion() {
        DeviceEntity entity = device("100", "camera", 1, "0");
        // Each uploader call raises the server version by one, and the phone's stored version
        // follows: 1 after the add, 3 after the delete.
        DeviceUploader.getInstance().uploadDevice(entity);
        assertEquals("camera", serverDevices().get("100").deviceName);
        assertEquals(1, DeviceInfoStore.getInstance().with(app()).getVersion());
        entity.contactName = "door";
        DeviceUploader.getInstance().updateDevice(entity);
        assertEquals("door", serverDevices().get("100").deviceName);
        assertEquals("0", serverDevices().get("100").getDeviceInfoVersion());
        // Deleting sends the given time as the modify time and sets drop flag "0" instead of
        // removing the row.
        DeviceUploader.getInstance().deleteDevice("100", "1234");
        assertEquals("0", serverDevices().get("100").getDropFlag());
        assertEquals("1234", serverDevices().get("100").getModifyTime());
        assertEquals(3, DeviceInfoStore.getInstance().with(app()).getVersion());
    }

    /**
     * A listener that ignores every callback; tests subclass it to catch the one callback they
     * need.
     */
    public static class Ignore implements SubscriberListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(Object model) {
        }

        @Override
        public void onError(String error, Throwable e) {
        }
    }
}

/*
 * Stand-in for the P2P library's device-sync server client (outside code): a small working
 * replacement of the server, kept in memory. Every change raises the server version, answered as
 * lastUpgradeFlag. A load answers, in ID order after the cursor, the devices changed after the asked
 * version: "0" with the page, "10901004" for an empty page, "1090200E" for a version the server has
 * not reached.
 */
package com.p2p.core.http;

import com.libhttp.entity.DeviceSync;
import com.libhttp.entity.LoadDeviceResult;
import com.libhttp.entity.OptionDeviceResult;
import com.libhttp.subscribers.SubscriberListener;
import com.libhttp.utils.DeviceInfoCastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceSyncApi {
    private static DeviceSyncApi instance;
    private final TreeMap<String, JSONObject> devices = new TreeMap<>();
    private final Map<String, Integer> changedAt = new HashMap<>();
    private int version;

    public static synchronized DeviceSyncApi getInstance() {
        if (instance == null) {
            instance = new DeviceSyncApi();
        }
        return instance;
    }

    public synchronized void loadDevices(String cursorId, int pageSize, int version, SubscriberListener l) {
        l.onStart();
        if (version > this.version) {
            l.onNext(new LoadDeviceResult("1090200E", String.valueOf(this.version), null, "0"));
            return;
        }
        JSONArray page = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : devices.tailMap(cursorId, false).entrySet()) {
            if (page.length() == pageSize) {
                break;
            }
            if (changedAt.get(entry.getKey()) > version) {
                page.put(entry.getValue());
            }
        }
        String code = page.length() == 0 ? "10901004" : "0";
        l.onNext(new LoadDeviceResult(code, String.valueOf(this.version), page.toString(),
                String.valueOf(page.length())));
    }

    public void addDevice(DeviceSync device, SubscriberListener l) {
        addDevices(Collections.singletonList(device), l);
    }

    public void updateDevice(DeviceSync device, SubscriberListener l) {
        addDevices(Collections.singletonList(device), l);
    }

    /**
     * Stores each device as it is sent, replacing the server's copy.
     */
    public synchronized void addDevices(List<DeviceSync> list, SubscriberListener l) {
        l.onStart();
        for (DeviceSync device : list) {
            store(device);
        }
        l.onNext(new OptionDeviceResult(String.valueOf(version)));
    }

    /**
     * Marks the device dropped at the given time. An unknown device changes nothing.
     */
    public synchronized void deleteDevice(String deviceId, String modifyTime, SubscriberListener l) {
        l.onStart();
        JSONObject json = devices.get(deviceId);
        if (json != null) {
            DeviceSync device = DeviceInfoCastUtils.fromJson(json);
            device.setDropFlag("0");
            device.setModifyTime(modifyTime);
            store(device);
        }
        l.onNext(new OptionDeviceResult(String.valueOf(version)));
    }

    private void store(DeviceSync device) {
        devices.put(device.getDeviceID(), DeviceInfoCastUtils.toJson(device));
        changedAt.put(device.getDeviceID(), ++version);
    }
}

/*
 * Reconciles the device list stored on the phone with the server's list during one sync run.
 * startSync stores the callback and reads the local devices, whose stored version seeds a paged
 * server download; each page is appended to serverDevices. After the last page, syncDevices splits
 * the two lists into server-only, local-only and shared devices. Server-only devices are saved
 * locally, local-only ones are uploaded, and shared ones are resolved by modifyTime. The callback
 * receives start, update, error and finish events, and successful server replies save their
 * lastUpgradeFlag for the next run.
 */
package com.landalia.sync;

import android.content.Context;
import android.text.TextUtils;

import com.landalia.listener.DeviceLoadListener;
import com.landalia.listener.DeviceSyncCallback;
import com.landalia.utils.DeviceInfoStore;
import com.landalia.utils.DeviceSyncUtils;
import com.libhttp.entity.DeviceSync;
import com.libhttp.entity.LoadDeviceResult;
import com.libhttp.entity.OptionDeviceResult;
import com.libhttp.subscribers.SubscriberListener;
import com.libhttp.utils.DeviceInfoCastUtils;
import com.p2p.core.http.DeviceSyncApi;

import java.util.ArrayList;
import java.util.List;

public class DeviceSyncManager {
    private Context context;
    /**
     * Set by startSync; updateDevice and deleteDevice report errors through it, so they need
     * startSync to have run first.
     */
    private DeviceSyncCallback callback;
    /**
     * Cleared and refilled on each local load; serverDevices instead gains every page fetched and
     * doubles as the paging cursor.
     */
    private List<DeviceSync> localDevices = new ArrayList<>();
    private List<DeviceSync> serverDevices = new ArrayList<>();
    private List<DeviceSync> localOnlyDevices = new ArrayList<>(); // 本地上除了相同deviceId之外，服务器上没有的
    private List<DeviceSync> newDevices = new ArrayList<>(); // 服务器上有，本地上没有的

    public DeviceSyncManager(Context context) {
        this.context = context;
    }

    public void startSync(DeviceSyncCallback callback) {
        this.callback = callback;
        beginSync();
    }

    private void beginSync() {
        callback.onStart();
        loadLocalDevices(); // 读取本地上的设备
    }

    private void loadLocalDevices() {
        DeviceSyncStore.getInstance().loadDevices(context, new DeviceLoadListener() {
            @Override
            public void onLoaded(List<DeviceSync> list, int version) {
                // 本地上的设备
                localDevices.clear();
                if (list != null && list.size() > 0) {
                    localDevices.addAll(list);
                }

                // The store hands back its saved version minus one, so a stored 0 arrives here as
                // -1 and is sent as 0.
                if (version < 0) {
                    version = 0;
                }
                // "0" is the cursor for the first page; fetchDevicePage replaces it with the last
                // fetched ID once serverDevices holds entries.
                fetchDevicePage("0", version);
            }
        });
    }

    private void fetchDevicePage(String deviceId, int version) {
        // Pages are keyed by the last device ID received, so after a page ending in device 42 the
        // next request starts from "42"; 100 is the page size.
        if (serverDevices.size() > 0) {
            deviceId = serverDevices.get(serverDevices.size() - 1).getDeviceID();
        }

        // 服务器上的设备
        DeviceSyncApi.getInstance().loadDevices(deviceId, 100, version, new SubscriberListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Object model) {
                handleLoadResult((LoadDeviceResult) model);
            }

            private void handleLoadResult(LoadDeviceResult result) {
                // Error code 1090200E ends the run with a null update and no reconciliation;
                // 10901004 reconciles against the server devices gathered so far, without saving a
                // version.
                if ("1090200E".equals(result.getError_code())) {
                    callback.onDevicesUpdated(null);
                } else if ("10901004".equals(result.getError_code())) {
                    syncDevices();
                } else {
                    // 请求成功
                    saveVersion(result.getLastUpgradeFlag());

                    List<DeviceSync> deviceItems = new ArrayList<>();
                    if (!TextUtils.isEmpty(result.getDeviceInfo())) {
                        deviceItems = DeviceInfoCastUtils.getDevices(result.getDeviceInfo());
                    }
                    // 添加设备
                    serverDevices.addAll(deviceItems);

                    // A count of 100 or more matches the requested page size, so another page may
                    // follow. It is requested with the same version, and syncDevices and onFinish
                    // run once, for the last page.
                    if (Integer.valueOf(result.getResponeCount()) >= 100) {
                        // 可能还有下一页
                        fetchDevicePage(
                                serverDevices.get(serverDevices.size() - 1).getDeviceID(),
                                version
                        );
                        return;
                    }

                    syncDevices();
                }
                // Reached for both error codes and for the last successful page, but not for a
                // page that requested another.
                callback.onFinish();
            }

            @Override
            public void onError(String error, Throwable e) {
                // A failed request ends the run on this path without onFinish.
                callback.onError(error, e);
            }
        });
    }

    /**
     * 判断哪一个需要同步到本地
     */
    private void syncDevices() {
        // Server-only devices are saved locally and reported before local-only devices are
        // uploaded.
        newDevices = findNewDevices();
        if (newDevices != null && newDevices.size() > 0) {
            pushNewDevices();
        }

        localOnlyDevices = findLocalOnlyDevices();
        if (localOnlyDevices != null && localOnlyDevices.size() > 0) {
            pushLocalChanges();
        }

        // Each device present on both sides is compared with its server copy, which is looked up
        // by ID.
        List<DeviceSync> commonDevices = findCommonDevices();
        for (DeviceSync device : commonDevices) {

            DeviceSync serverDevice = findServerDevice(device.getDeviceID());

            // modifyTime strings are parsed as longs (seconds, as stamped elsewhere). An empty or
            // "null" local time is stamped first, as in pushLocalChanges; other non-numeric text
            // throws. If the local copy is newer: local drop "0" with server drop "1"
            // deletes, a local drop other than "0" updates, and anything else does nothing. If the
            // server copy is the same age or newer, it overwrites the local copy.
            if (TextUtils.isEmpty(device.getModifyTime()) || "null".equals(device.getModifyTime())) {
                device.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
            }
            // Example: local 1700000100 against server 1700000000 with local drop flag 1 sends an
            // update; equal times keep the server copy.
            if (Long.valueOf(device.getModifyTime()) > Long.valueOf(serverDevice.getModifyTime())) {
                if ("0".equals(device.getDropFlag())) {
                    if ("1".equals(serverDevice.getDropFlag())) {
                        // 手机标记为0，服务器标记为1，表示为已删除
                        deleteDevice(device);
                    }
                } else {
                    // 更新服务器上的设备
                    updateDevice(device);
                }
            } else {
                // 更新本地上的设备
                DeviceSyncStore.getInstance().saveDevice(serverDevice);
            }
        }
    }

    /**
     * Linear search by ID over serverDevices; returns the first match, or null when no device has
     * that ID.
     */
    private DeviceSync findServerDevice(String deviceId) {
        for (DeviceSync device : serverDevices) {
            if (deviceId.equals(device.getDeviceID()))
                return device;
        }
        return null;
    }


    /**
     * 通知服务器更新设备
     */
    public void updateDevice(DeviceSync device) {
        DeviceSyncApi.getInstance().updateDevice(device, new SubscriberListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object model) {
                handleOptionResult((OptionDeviceResult) model);
            }

            private void handleOptionResult(OptionDeviceResult result) {
                saveVersion(result.getLastUpgradeFlag());
            }

            @Override
            public void onError(String error, Throwable e) {
                callback.onError(error, e);
            }
        });
    }

    /**
     * 通知服务器删除设备
     */
    public void deleteDevice(DeviceSync device) {
        DeviceSyncApi.getInstance().deleteDevice(device.getDeviceID(), device.getModifyTime(), new SubscriberListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object model) {
                handleOptionResult((OptionDeviceResult) model);
            }

            private void handleOptionResult(OptionDeviceResult result) {
                saveVersion(result.getLastUpgradeFlag());
            }

            @Override
            public void onError(String error, Throwable e) {
                callback.onError(error, e);
            }
        });
    }

    /**
     * 找出相同的设备
     */
    private List<DeviceSync> findCommonDevices() {
        return DeviceSyncUtils.getCommonDevices(serverDevices, localDevices);
    }

    /**
     * 找出新设备
     */
    private List<DeviceSync> findNewDevices() {
        return DeviceSyncUtils.getNewDevices(serverDevices, localDevices);
    }

    /**
     * 找出仅在本地的设备
     */
    private List<DeviceSync> findLocalOnlyDevices() {
        // Argument order is the reverse of the other two lookups: local list first, server list
        // second.
        return DeviceSyncUtils.getLocalOnlyDevices(localDevices, serverDevices);
    }

    /**
     * saveDevice writes on background threads, so the onDevicesUpdated call at the end can fire
     * before those writes finish; the inner callback only forwards errors.
     */
    private void pushNewDevices() {
        // 保存到本地
        DeviceSyncStore.getInstance().saveDevices(newDevices, new DeviceSyncCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String error, Throwable throwable) {
                callback.onError(error, throwable);
            }
        });
        callback.onDevicesUpdated(newDevices);
    }

    /**
     * Devices without a modify time are stamped with the current time in seconds, so 1700000000123
     * ms becomes "1700000000" and the upload carries a numeric time.
     */
    private void pushLocalChanges() {
        for (DeviceSync deviceSync : localOnlyDevices) {
            if (TextUtils.isEmpty(deviceSync.getModifyTime())
                    || "null".equals(deviceSync.getModifyTime())) {
                deviceSync.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
            }
        }
        // 将本地设备上传到服务器
        DeviceSyncApi.getInstance().addDevices(localOnlyDevices, new SubscriberListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object model) {
                handleOptionResult((OptionDeviceResult) model);
            }

            // On success the version is saved, the devices newly saved from the server in this run
            // are reported again, and finish is signalled.
            private void handleOptionResult(OptionDeviceResult result) {
                saveVersion(result.getLastUpgradeFlag());
                callback.onDevicesUpdated(newDevices);
                callback.onFinish();
            }

            @Override
            public void onError(String error, Throwable e) {
                callback.onError(error, e);
            }
        });
    }

    /**
     * Stores the server's lastUpgradeFlag, unless it is empty. The next loadDevices reads it back
     * reduced by one.
     */
    private void saveVersion(String version) {
        DeviceInfoStore.getInstance()
                .with(context)
                .saveVersion(version);
    }
}

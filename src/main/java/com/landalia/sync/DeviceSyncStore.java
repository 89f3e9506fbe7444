/*
 * Connects sync records with the phone's device storage through one lazily created instance.
 * loadDevices reads the user's syncable devices and the saved version synchronously. saveDevice
 * applies one server record on a background thread, updating or adding it through DeviceManager
 * and sending a refresh broadcast when it replaces a listed device.
 */
package com.landalia.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.landalia.data.DeviceDao;
import com.landalia.data.DeviceEntity;
import com.landalia.global.AppConstants;
import com.landalia.global.DeviceManager;
import com.landalia.global.MyApp;
import com.landalia.listener.DeviceLoadListener;
import com.landalia.listener.DeviceSyncCallback;
import com.landalia.utils.DeviceInfoStore;
import com.landalia.utils.DeviceSyncUtils;
import com.libhttp.entity.DeviceSync;

import java.util.List;

/**
 * 同步的设备
 */
public class DeviceSyncStore {
    private static DeviceSyncStore instance;
    /**
     * Created with no Looper, so it binds to the thread that first calls getInstance, which must
     * have one; any message it receives sends the refresh broadcast.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction("com.zhianjing.refresh.contants");
            MyApp.app.sendBroadcast(intent);
        }
    };

    private DeviceSyncStore() {

    }

    public static DeviceSyncStore getInstance() {
        if (instance == null) {
            instance = new DeviceSyncStore();
        }
        return instance;
    }

    public void loadDevices(Context context, DeviceLoadListener listener) {
        // The stored version is reduced by one before it goes to the listener, which runs before
        // this method returns.
        int version = DeviceInfoStore.getInstance().with(context).getVersion() - 1;
        List<DeviceEntity> devices = DeviceDao.findDevicesForSync(context, AppConstants.userId);
        listener.onLoaded(DeviceSyncUtils.toDeviceSyncList(devices), version);
    }

    public void saveDevices(final List<DeviceSync> devices, DeviceSyncCallback callback) {
        for (DeviceSync device : devices) {
            saveDevice(device);
            // The update callback runs once per device, each time with the whole list, and finish
            // then runs once; the saves themselves continue on their own threads.
            callback.onDevicesUpdated(devices);
        }
        callback.onFinish();
    }

    public void saveDevice(final DeviceSync device) {
        new Thread() {
            @Override
            public void run() {
                List<DeviceEntity> localDevice = DeviceDao.findDevices(MyApp.app, AppConstants.userId);
                for (int i = 0; i < localDevice.size(); i++) {
                    DeviceSync localDeviceSync = DeviceSyncUtils.toDeviceSync(
                            localDevice.get(i));
                    // A record that isSameDevice matches against any stored device is skipped
                    // entirely.
                    if (DeviceSyncUtils.isSameDevice(localDeviceSync, device)) {
                        return;
                    }
                }

                DeviceEntity entity = DeviceManager.getInstance().findById(device.getDeviceID());
                if (entity != null) {
                    // 手机端原来有此设备
                    DeviceSyncUtils.applySync(entity, device);
                    DeviceManager.getInstance().updateDevice(entity);

                    // If the entity has state 0 after the record is applied, it is swapped into
                    // DeviceManager's list at the matching index, with refreshHandler passed for
                    // the refresh broadcast.
                    if (entity.getState() == 0) {
                        List<DeviceEntity> deviceList = DeviceManager.getInstance().getList();
                        for (int k = 0; k < deviceList.size(); k++) {
                            DeviceEntity deviceEntity = deviceList.get(k);
                            if (deviceEntity.getDeviceId().equals(device.getDeviceID())) {
                                DeviceManager.getInstance().replace(entity, k, refreshHandler);
                                break;
                            }
                        }
                    }
                } else {
                    // 手机端原来没有该设备
                    DeviceEntity model = new DeviceEntity();
                    DeviceSyncUtils.applySync(model, device);
                    // A device unknown to the phone is added only when the record gives it state
                    // 1; records with other states are dropped.
                    if (model.getState() == 1) {
                        DeviceManager.getInstance().addDevice(model);
                        DeviceManager.refreshDevices();
                    }
                }
                System.gc();
            }
        }.start();
    }
}

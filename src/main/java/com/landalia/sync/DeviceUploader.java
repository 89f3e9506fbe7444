/*
 * Sends single device changes made on the phone to the server through one lazily created instance.
 * Add and update convert the entity to a sync record stamped with the current time in seconds;
 * delete passes the caller's ID and time through. Each call is fire-and-forget: success stores the
 * server's version through the application context, and errors are ignored.
 */
package com.landalia.sync;

import android.text.TextUtils;

import com.landalia.data.DeviceEntity;
import com.landalia.global.MyApp;
import com.landalia.utils.DeviceInfoStore;
import com.landalia.utils.DeviceSyncUtils;
import com.libhttp.entity.DeviceSync;
import com.libhttp.entity.OptionDeviceResult;
import com.libhttp.subscribers.SubscriberListener;
import com.p2p.core.http.DeviceSyncApi;

public class DeviceUploader {
    private static DeviceUploader instance;

    private DeviceUploader() {
    }

    public static DeviceUploader getInstance() {
        if (instance == null) {
            instance = new DeviceUploader();
        }
        return instance;
    }

    public void uploadDevice(final DeviceEntity deviceEntity) {
        // A null entity sends nothing.
        if (deviceEntity != null) {
            DeviceSync deviceSync = DeviceSyncUtils.toDeviceSync(deviceEntity);
            // Seconds, not milliseconds, to match the times DeviceSyncManager compares, so
            // 1700000000123 ms gives "1700000000".
            deviceSync.setModifyTime(
                    String.valueOf(System.currentTimeMillis() / 1000)
            );
            DeviceSyncApi.getInstance().addDevice(deviceSync, new SubscriberListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onNext(Object model) {
                    handleResult((OptionDeviceResult) model);
                }

                private void handleResult(OptionDeviceResult result) {
                    com.b.a.a_2.a(result + "");
                    // Add, update and delete store the version only when the server returns a
                    // non-empty flag.
                    if (!TextUtils.isEmpty(result.getLastUpgradeFlag())) {
                        saveVersion(result.getLastUpgradeFlag());
                    }
                }

                @Override
                public void onError(String error, Throwable e) {

                }
            });
        }
    }

    public void updateDevice(final DeviceEntity deviceEntity) {
        if (deviceEntity != null) {
            DeviceSync deviceSync = DeviceSyncUtils.toDeviceSync(deviceEntity);
            deviceSync.setModifyTime(
                    String.valueOf(System.currentTimeMillis() / 1000)
            );
            // Unlike an add, an update sends a device info version of "0".
            deviceSync.setDeviceInfoVersion("0");
            DeviceSyncApi.getInstance().updateDevice(deviceSync, new SubscriberListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onNext(Object model) {
                    handleResult((OptionDeviceResult) model);
                }

                private void handleResult(OptionDeviceResult result) {
                    saveVersion(result.getLastUpgradeFlag());
                }

                @Override
                public void onError(String error, Throwable e) {

                }
            });
        }
    }

    /**
     * Sends the given modifyTime unchanged, so the caller chooses the deletion time.
     */
    public void deleteDevice(String deviceId, String modifyTime) {
        DeviceSyncApi.getInstance().deleteDevice(deviceId, modifyTime, new SubscriberListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object model) {
                handleResult((OptionDeviceResult) model);
            }

            private void handleResult(OptionDeviceResult result) {
                saveVersion(result.getLastUpgradeFlag());
            }

            // The caller gets no signal of a failure, and no version is saved.
            @Override
            public void onError(String error, Throwable e) {

            }
        });
    }

    /**
     * Uses the application instance, so callers need not supply a context.
     */
    private void saveVersion(String lastUpgradeFlag) {
        DeviceInfoStore.getInstance()
                .with(MyApp.app)
                .saveVersion(lastUpgradeFlag);
    }
}

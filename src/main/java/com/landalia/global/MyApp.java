/*
 * Application entry that publishes itself in a static field, restores the logged-in user from
 * preferences and starts device sync at launch. When sync reports updated devices, the in-memory
 * device list is reloaded from the database and the contacts page is told to refresh.
 */
package com.landalia.global;

import android.app.Application;
import android.util.Log;

import com.landalia.data.PreferencesManager;
import com.landalia.listener.DeviceSyncCallback;
import com.landalia.sync.DeviceSyncService;
import com.libhttp.entity.DeviceSync;

import java.util.List;

public class MyApp extends Application {
    public static MyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because DeviceManager and other code read MyApp.app as their context.
        app = this;
        // 恢复登录的用户，再同步设备
        AppConstants.userId = PreferencesManager.getInstance().getString(this, "gwell", "userId");
        DeviceSyncService.getInstance().init(this).startSync(new DeviceSyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String error, Throwable throwable) {
                Log.e("DeviceSync", error, throwable);
            }

            @Override
            public void onDevicesUpdated(List<DeviceSync> list) {
                DeviceManager.refreshDevices();
            }
        });
    }
}

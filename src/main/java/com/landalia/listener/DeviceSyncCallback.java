/*
 * Receives the progress and results of a device sync; the first three methods must be implemented,
 * and the update hook defaults to doing nothing.
 */
package com.landalia.listener;

import com.libhttp.entity.DeviceSync;

import java.util.List;

/**
 * 设备同步的回调。onDevicesUpdated 可以不实现
 */
public abstract class DeviceSyncCallback {
    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onError(String error, Throwable throwable);

    public void onDevicesUpdated(List<DeviceSync> list) {
    }
}

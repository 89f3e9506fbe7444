/*
 * Keeps a single lazily created service whose init builds a DeviceSyncManager for the given
 * context; init must run before startSync, which forwards the callback to that manager.
 */
package com.landalia.sync;

import android.content.Context;

import com.landalia.listener.DeviceSyncCallback;

/**
 * 同步服务
 */
public class DeviceSyncService {
    private Context context;
    private static DeviceSyncService instance;
    private DeviceSyncManager syncManager;

    private DeviceSyncService() {

    }

    public static DeviceSyncService getInstance() {
        if (instance == null) {
            instance = new DeviceSyncService();
        }
        return instance;
    }

    /**
     * 初始化同步服务
     */
    public DeviceSyncService init(Context context) {
        // Each call replaces the manager, so state from an earlier manager is not reused.
        this.context = context;
        this.syncManager = new DeviceSyncManager(context);
        return instance;
    }

    /**
     * 开始同步设备
     */
    public void startSync(DeviceSyncCallback callback) {
        syncManager.startSync(callback);
    }
}

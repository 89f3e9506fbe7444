/*
 * Keeps the logged-in user's present devices in one list shared by callers and mirrors device
 * saves into it. addDevice and updateDevice write through DeviceDao first and then patch the list;
 * refreshDevices replaces the contents from the database and broadcasts so the contacts page
 * redraws. MyApp.app and AppConstants.userId must be set before the first getInstance, since the
 * constructor reads them.
 */
package com.landalia.global;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.landalia.data.DeviceDao;
import com.landalia.data.DeviceEntity;

import java.util.List;

/**
 * The logged-in user's devices in memory, backed by DeviceDao. The list is loaded with the present
 * devices and reloaded by refreshDevices.
 */
public class DeviceManager {
    private static DeviceManager instance;
    /**
     * One list object for the manager's life; refreshDevices clears and refills it rather than
     * replacing it, so a reference taken from getList stays current.
     */
    private final List<DeviceEntity> list;

    private DeviceManager() {
        list = DeviceDao.findDevices(MyApp.app, AppConstants.userId);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public synchronized DeviceEntity findById(String contactId) {
        int index = indexOf(contactId);
        // Null when no device has this id.
        return index < 0 ? null : list.get(index);
    }

    public List<DeviceEntity> getList() {
        return list;
    }

    /**
     * Changes only memory, not the database, then sends message 0; index must be a valid position
     * in the list.
     */
    public synchronized void replace(DeviceEntity entity, int index, Handler handler) {
        list.set(index, entity);
        handler.sendEmptyMessage(0);
    }

    public synchronized void addDevice(DeviceEntity entity) {
        DeviceDao.saveDevice(MyApp.app, AppConstants.userId, entity);
        int index = indexOf(entity.contactId);
        if (index < 0) {
            list.add(entity);
        } else {
            list.set(index, entity);
        }
    }

    /**
     * The row is saved even when the device isn't in the list; it then appears in memory only
     * after refreshDevices reloads.
     */
    public synchronized void updateDevice(DeviceEntity entity) {
        DeviceDao.saveDevice(MyApp.app, AppConstants.userId, entity);
        int index = indexOf(entity.contactId);
        if (index >= 0) {
            list.set(index, entity);
        }
    }

    /**
     * 从数据库重新读取设备列表，并通知联系人页面刷新
     */
    public static void refreshDevices() {
        DeviceManager manager = getInstance();
        // Locks the same monitor as the synchronized methods, so a reload never interleaves with
        // an add or update.
        synchronized (manager) {
            manager.list.clear();
            manager.list.addAll(DeviceDao.findDevices(MyApp.app, AppConstants.userId));
        }
        // Sent after the lock is released, once the list holds the reloaded devices.
        MyApp.app.sendBroadcast(new Intent("com.zhianjing.refresh.contants"));
    }

    /**
     * 通知联系人页面刷新一个设备
     */
    public void refreshDevice(String contactId) {
        Intent intent = new Intent("com.zhianjing.refresh.contants");
        intent.putExtra("contactId", contactId);
        MyApp.app.sendBroadcast(intent);
    }

    private int indexOf(String contactId) {
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null id matches a device whose
            // contactId is null.
            if (TextUtils.equals(list.get(i).contactId, contactId)) {
                return i;
            }
        }
        return -1;
    }
}

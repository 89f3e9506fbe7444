/*
 * Maps a DeviceEntity to a DeviceSync and back, compares two synced devices field by field, and
 * splits server and local lists by device id. All three list splits use select, which keeps items
 * from one list according to whether their id appears in the other.
 */
package com.landalia.utils;

import android.text.TextUtils;

import com.landalia.data.DeviceEntity;
import com.libhttp.entity.DeviceSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between local devices and synced ones, and splits the two sides' lists by device ID.
 */
public class DeviceSyncUtils {

    public static DeviceSync toDeviceSync(DeviceEntity entity) {
        DeviceSync sync = new DeviceSync();
        sync.setDeviceID(entity.contactId);
        sync.setModifyTime(entity.modifyTime);
        // State 1 becomes drop flag "1" and 0 becomes "0"; applySync turns it back.
        sync.setDropFlag(String.valueOf(entity.state));
        sync.deviceName = entity.contactName;
        sync.devicePwd = entity.contactPassword;
        sync.deviceType = entity.contactType;
        sync.subType = entity.subType;
        sync.bindFlag = entity.bindFlag;
        return sync;
    }

    public static List<DeviceSync> toDeviceSyncList(List<DeviceEntity> list) {
        List<DeviceSync> syncs = new ArrayList<>();
        for (DeviceEntity entity : list) {
            syncs.add(toDeviceSync(entity));
        }
        return syncs;
    }

    public static void applySync(DeviceEntity entity, DeviceSync sync) {
        entity.contactId = sync.getDeviceID();
        entity.modifyTime = sync.getModifyTime();
        // Only "1" counts as present; "0", null or any other text gives 0, deleted.
        entity.state = "1".equals(sync.getDropFlag()) ? 1 : 0;
        entity.contactName = sync.deviceName;
        entity.contactPassword = sync.devicePwd;
        entity.contactType = sync.deviceType;
        entity.subType = sync.subType;
        entity.bindFlag = sync.bindFlag;
    }

    /**
     * 所有同步的字段都相同
     */
    public static boolean isSameDevice(DeviceSync a, DeviceSync b) {
        // Covers exactly the fields toDeviceSync fills; entity fields it doesn't carry, such as
        // userPassword, play no part.
        return TextUtils.equals(a.getDeviceID(), b.getDeviceID())
                && TextUtils.equals(a.getModifyTime(), b.getModifyTime())
                && TextUtils.equals(a.getDropFlag(), b.getDropFlag())
                && TextUtils.equals(a.deviceName, b.deviceName)
                && TextUtils.equals(a.devicePwd, b.devicePwd)
                && a.deviceType == b.deviceType && a.subType == b.subType && a.bindFlag == b.bindFlag;
    }

    /**
     * 服务器上有，本地没有的设备
     */
    public static List<DeviceSync> getNewDevices(List<DeviceSync> server, List<DeviceSync> local) {
        return select(server, local, false);
    }

    /**
     * 本地有，服务器上没有的设备
     */
    public static List<DeviceSync> getLocalOnlyDevices(List<DeviceSync> local, List<DeviceSync> server) {
        return select(local, server, false);
    }

    /**
     * 两边都有的设备（本地的一份）
     */
    public static List<DeviceSync> getCommonDevices(List<DeviceSync> server, List<DeviceSync> local) {
        // Filters local against server, so the local objects are returned; the server's values for
        // those ids must be looked up separately.
        return select(local, server, true);
    }

    /**
     * Nested scan over both lists, so cost grows with the product of their sizes; duplicate ids in
     * from each appear in the result. Example: from holds A and B, other holds B and C; inOther
     * false gives A, true gives B.
     */
    private static List<DeviceSync> select(List<DeviceSync> from, List<DeviceSync> other, boolean inOther) {
        List<DeviceSync> result = new ArrayList<>();
        for (DeviceSync device : from) {
            boolean found = false;
            for (DeviceSync o : other) {
                // Keeps scanning after a match; the flag only ORs matches in.
                found |= TextUtils.equals(device.getDeviceID(), o.getDeviceID());
            }
            if (found == inOther) {
                result.add(device);
            }
        }
        return result;
    }
}

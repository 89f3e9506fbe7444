/*
 * Callback that receives a loaded list of synced devices together with a version number.
 */
package com.landalia.listener;

import com.libhttp.entity.DeviceSync;

import java.util.List;

public interface DeviceLoadListener {
    /**
     * @param version 保存的服务器版本减一
     */
    void onLoaded(List<DeviceSync> list, int version);
}

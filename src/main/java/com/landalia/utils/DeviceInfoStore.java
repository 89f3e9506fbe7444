/*
 * Keeps the server's device version as a string in a private preferences file. with must be called
 * first to give it a context, since get and save both use that field; the instance is shared, so
 * the last context set wins. getVersion turns the text into an int, giving 0 for anything
 * unparsable.
 */
package com.landalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.landalia.data.PreferencesManager;

/**
 * 保存服务器的设备版本（lastUpgradeFlag）
 */
public class DeviceInfoStore {
    private static DeviceInfoStore instance;
    private Context context;

    public static synchronized DeviceInfoStore getInstance() {
        if (instance == null) {
            instance = new DeviceInfoStore();
        }
        return instance;
    }

    public DeviceInfoStore with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * 没有保存或不是数字时为 0
     */
    public int getVersion() {
        try {
            // An unset key reads as "", which parseInt rejects, so a fresh install yields 0; a
            // saved "12" yields 12.
            return Integer.parseInt(PreferencesManager.getInstance().getString(context, "device_info", "version"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 服务器没有返回版本（为空）时保留原来的版本
     */
    public void saveVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        PreferencesManager.getInstance().putString(context, "device_info", "version", version);
    }
}

/*
 * Records, per AP-mode wifi name, when the app began connecting to it, in a private preferences
 * file whose name DeviceDao shares so it can delete the entry.
 */
package com.landalia.data;

import android.content.Context;

public class AppPrefs {
    /**
     * Package-private so DeviceDao uses the same file name; both sides must agree, or removal
     * would miss the saved time.
     */
    static final String AP_WIFI_FILE = "ap_wifi";
    private static AppPrefs instance;

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * 保存开始连接设备 AP 模式 wifi 的时间，DeviceDao.removeApWifi 删除它
     */
    public void saveApWifiTime(Context context, String apWifiName, long time) {
        // The wifi name is the key, so saving again for the same name overwrites the earlier time;
        // apply writes asynchronously.
        context.getSharedPreferences(AP_WIFI_FILE, Context.MODE_PRIVATE).edit().putLong(apWifiName, time).apply();
    }
}

/*
 * One shared helper for reading and writing strings in named private preferences files. Missing
 * keys read as an empty string, so callers can't tell an unset key from one saved as empty.
 */
package com.landalia.data;

import android.content.Context;

public class PreferencesManager {
    private static PreferencesManager instance;

    public static synchronized PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    /**
     * 没有保存时返回空字符串
     */
    public String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public void putString(Context context, String file, String key, String value) {
        // apply returns before the write reaches disk, but reads in the same process see the new
        // value at once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

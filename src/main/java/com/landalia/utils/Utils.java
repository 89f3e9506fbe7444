/*
 * Reads the saved login account and password from preferences and checks text shapes for phone
 * numbers and email addresses.
 */
package com.landalia.utils;

import android.content.Context;

import com.landalia.data.PreferencesManager;

public class Utils {
    /**
     * 保存的登录帐号（WXBindHelper 绑定成功后保存）
     */
    public static String getSavedAccount(Context context) {
        return PreferencesManager.getInstance().getString(context, "gwell", "account");
    }

    public static String getSavedPassword(Context context) {
        return PreferencesManager.getInstance().getString(context, "gwell", "password");
    }

    public static boolean isPhoneNumber(String text) {
        // Digits only, 6 to 15 of them: "12345" fails on length and "+8612345678" fails on the
        // plus sign.
        return text.matches("\\d{6,15}");
    }

    public static boolean isEmail(String text) {
        return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}

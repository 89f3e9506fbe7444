/*
 * Process-wide login state and the state value given to new devices.
 */
package com.landalia.global;

public class AppConstants {
    /**
     * 登录的用户，未登录时为空字符串
     */
    public static String userId = "";
    /**
     * 新设备的状态：1 存在，0 已删除
     */
    public static final int DEFAULT_STATE = 1;
}

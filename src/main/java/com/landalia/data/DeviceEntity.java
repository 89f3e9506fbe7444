/*
 * Plain holder for one device's fields as stored by DeviceDao and converted by DeviceSyncUtils;
 * every field is public and the three accessors only wrap them.
 */
package com.landalia.data;

/**
 * 一个设备（联系人）
 */
public class DeviceEntity {
    public String contactId;
    public String contactName;
    public String contactPassword; // 加密后的设备密码
    public String userPassword; // 用户输入的设备密码
    public int contactType;
    public int subType;
    public int state; // 与同步的删除标记一致：1 存在，0 已删除
    public int bindFlag;
    public String modifyTime = "0"; // 修改时间（秒），未同步过为 "0"

    public void setBindFlag(int bindFlag) {
        this.bindFlag = bindFlag;
    }

    public int getState() {
        return state;
    }

    public String getDeviceId() {
        return contactId;
    }
}

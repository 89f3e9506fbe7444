/*
 * Stand-in for the HTTP library's device-sync entity (outside code): one device as the sync server
 * holds it. dropFlag is "1" for a present device and "0" for a dropped one; modifyTime is in seconds.
 */
package com.libhttp.entity;

public class DeviceSync {
    private String deviceID;
    private String modifyTime;
    private String dropFlag;
    private String deviceInfoVersion;
    // 设备的同步字段
    public String deviceName;
    public String devicePwd;
    public int deviceType;
    public int subType;
    public int bindFlag;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDropFlag() {
        return dropFlag;
    }

    public void setDropFlag(String dropFlag) {
        this.dropFlag = dropFlag;
    }

    public String getDeviceInfoVersion() {
        return deviceInfoVersion;
    }

    public void setDeviceInfoVersion(String deviceInfoVersion) {
        this.deviceInfoVersion = deviceInfoVersion;
    }
}

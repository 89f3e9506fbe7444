/*
 * Stand-in for the HTTP library's answer to a device load (outside code): error code, the server's
 * version, the page of devices as a JSON array text and their count.
 */
package com.libhttp.entity;

public class LoadDeviceResult {
    private String error_code;
    private String lastUpgradeFlag;
    private String deviceInfo;
    private String responeCount;

    public LoadDeviceResult(String error_code, String lastUpgradeFlag, String deviceInfo, String responeCount) {
        this.error_code = error_code;
        this.lastUpgradeFlag = lastUpgradeFlag;
        this.deviceInfo = deviceInfo;
        this.responeCount = responeCount;
    }

    public String getError_code() {
        return error_code;
    }

    public String getLastUpgradeFlag() {
        return lastUpgradeFlag;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getResponeCount() {
        return responeCount;
    }
}

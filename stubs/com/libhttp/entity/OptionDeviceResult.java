/*
 * Stand-in for the HTTP library's answer to a device add, update or delete (outside code): the
 * server's version after the change.
 */
package com.libhttp.entity;

public class OptionDeviceResult {
    private String lastUpgradeFlag;

    public OptionDeviceResult(String lastUpgradeFlag) {
        this.lastUpgradeFlag = lastUpgradeFlag;
    }

    public String getLastUpgradeFlag() {
        return lastUpgradeFlag;
    }

    @Override
    public String toString() {
        return "OptionDeviceResult{lastUpgradeFlag=" + lastUpgradeFlag + "}";
    }
}

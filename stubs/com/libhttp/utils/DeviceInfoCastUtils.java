/*
 * Stand-in for the HTTP library's device-info parser (outside code): the deviceInfo text is a plain
 * JSON array of devices.
 */
package com.libhttp.utils;

import com.libhttp.entity.DeviceSync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoCastUtils {

    public static List<DeviceSync> getDevices(String deviceInfo) {
        List<DeviceSync> devices = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(deviceInfo);
            for (int i = 0; i < array.length(); i++) {
                devices.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return devices;
    }

    public static DeviceSync fromJson(JSONObject json) {
        DeviceSync device = new DeviceSync();
        device.setDeviceID(json.optString("deviceID"));
        device.setModifyTime(json.optString("modifyTime"));
        device.setDropFlag(json.optString("dropFlag"));
        device.setDeviceInfoVersion(json.optString("deviceInfoVersion"));
        device.deviceName = json.optString("deviceName");
        device.devicePwd = json.optString("devicePwd");
        device.deviceType = json.optInt("deviceType");
        device.subType = json.optInt("subType");
        device.bindFlag = json.optInt("bindFlag");
        return device;
    }

    public static JSONObject toJson(DeviceSync device) {
        try {
            return new JSONObject()
                    .put("deviceID", device.getDeviceID())
                    .put("modifyTime", device.getModifyTime())
                    .put("dropFlag", device.getDropFlag())
                    .put("deviceInfoVersion", device.getDeviceInfoVersion())
                    .put("deviceName", device.deviceName)
                    .put("devicePwd", device.devicePwd)
                    .put("deviceType", device.deviceType)
                    .put("subType", device.subType)
                    .put("bindFlag", device.bindFlag);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

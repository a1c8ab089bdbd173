package com.telvolio.webapp.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}

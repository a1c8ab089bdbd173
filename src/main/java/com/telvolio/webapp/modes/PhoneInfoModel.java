/*
 * Public fields only, so a JSON serializer writes each under its field name; the int fields stay 0
 * until set.
 */
package com.telvolio.webapp.modes;

/**
 * 手机信息，以json交给页面
 */
public class PhoneInfoModel {
    public String brand;
    public String model;
    public String manufacturer;
    public String systemVersion;
    public int sdkInt;
    public int screenWidth;
    public int screenHeight;
    public String deviceId;
    public String netType;
}

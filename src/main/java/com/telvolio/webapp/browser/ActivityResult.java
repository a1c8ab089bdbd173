/*
 * Handles browser activity results. run resumes a waiting page geolocation request through
 * geoPermissionGrant, but only when the request code is Constants.permission_location and fine
 * location is granted at that moment.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.telvolio.webapp.commons.Constants;

/**
 * 浏览器的 Activity 返回结果(WebFragment 自己不处理的部分)
 */
public class ActivityResult {

    private final Context context;
    /** 网页定位请求在等待定位权限时由 ChromeClient 设置, 从设置页返回且已授权时执行 */
    public Runnable geoPermissionGrant;

    public ActivityResult(Context context) {
        this.context = context;
    }

    public void run(int requestCode, int resultCode, Intent data) {
        // 网页定位: 用户从应用设置页返回(permissionLocationHandler 的 settingCode)
        if (requestCode == Constants.permission_location && geoPermissionGrant != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geoPermissionGrant.run();
        }
    }
}

package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.browser.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部授权时直接回调，否则申请未授权的权限
 */
public class MyPermissionUtils {

    public void requestRunPermission(Activity activity, String[] permissions, PermissionListener listener, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 在 Activity.onRequestPermissionsResult 中调用
     */
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (grantResults.length == 0) {//申请被打断
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            listener.onDenied(denied, requestCode);
        }
    }

    /**
     * 提示去设置中开启权限，requestCode 为 -1 时不要返回结果
     */
    public static void openSettingActivity(final Activity activity, String what, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission_need, what))
                .setNegativeButton(R.string.bridge_cancel, null)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);//-1 时同 startActivity
                    }
                }).show();
    }
}

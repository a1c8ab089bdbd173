/*
 * Checks Android runtime permissions for storage, camera plus storage, and fine location. When one
 * is missing, it either asks the system for it or, if the app asked before and no rationale is
 * due, shows a dialog that opens the app's details page in Settings. A flag per permission group,
 * kept through SPUtils, records that a request has been made, and the storage flag is shared by
 * the storage and camera methods. Each method returns true only when everything checked is
 * granted. It returns false while a request or dialog is pending, so callers must handle the
 * outcome in their permission-result or activity-result callbacks using the codes they passed.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {


    /**
     * 运行时权限判断，如果没有开启询问用户，权限已经不那么开启提示到设置中开启权
     *
     * @param permissionCode 申请权限的请求码
     * @param settingCode    询问是否去设置开启权限的弹框申请权限请求吗
     */
    public static boolean permissionStorageHandle(Activity context, boolean writeOrRead, final int permissionCode, final int settingCode) {
        // writeOrRead true selects write access and false selects read access; only that one
        // permission is checked or requested.
        String permission;
        if (writeOrRead) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        // When the permission is granted the method returns true straight away, with nothing
        // stored or shown.
        if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
            // An empty value means storage has not been requested through these methods before;
            // the value "1", set below, means it has.
            String wStrage = (String) SPUtils.get(context, "permission_storage_key", "");
            // The settings dialog is shown only when a request was made earlier and the platform
            // no longer wants a rationale, which after an earlier request means further system
            // prompts are blocked; context must be a MainActivity because of the cast.
            if (!TextUtils.isEmpty(wStrage) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) context, permission)) {
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启存储权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system Settings; the outcome
                                // returns to MainActivity's onActivityResult with settingCode.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                ((MainActivity) context).startActivityForResult(intent, settingCode);
                            }
                        }).create().show();
            } else {
                // On the first request the flag is marked, so a later call after a denial can lead
                // to the settings dialog instead of another prompt.
                if (TextUtils.isEmpty(wStrage)) {
                    SPUtils.put(context, "permission_storage_key", "1");
                }
                // The answer arrives asynchronously in the activity's onRequestPermissionsResult
                // with permissionCode.
                ActivityCompat.requestPermissions((MainActivity) context,
                        new String[]{permission},
                        permissionCode);
            }
            return false;
        }
        return true;
    }

    /**
     * 运行时权限判断，如果没有开启询问用户，权限已经不那么开启提示到设置中开启权
     *
     * @param permissionCode 申请权限的请求码
     * @param settingCode    询问是否去设置开启权限的弹框申请权限请求吗
     */
    public static boolean permissionStorageHandle(final Fragment fragment, boolean writeOrRead, final int permissionCode, final int settingCode) {
        // Same flow as the Activity overload, but the request and the settings activity go through
        // the fragment so the results reach the fragment's own callbacks; the preference flag is
        // the same storage key.
        Context context = fragment.getContext();
        String permission;
        if (writeOrRead) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
            String wStrage = (String) SPUtils.get(context, "permission_storage_key", "");
            if (!TextUtils.isEmpty(wStrage) &&
                    !fragment.shouldShowRequestPermissionRationale(permission)) {
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启存储权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package name comes from the host activity, so the fragment
                                // must still be attached when the button is pressed.
                                Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
                                intent.setData(uri);
                                fragment.startActivityForResult(intent, settingCode);
                            }
                        }).create().show();
            } else {
                if (TextUtils.isEmpty(wStrage)) {
                    SPUtils.put(context, "permission_storage_key", "1");
                }
                // Fragment.requestPermissions delivers the result to this fragment's
                // onRequestPermissionsResult with permissionCode.
                fragment.requestPermissions(new String[]{permission},
                        permissionCode);
            }
            return false;
        }
        return true;
    }

    /**
     * 运行时权限判断，如果没有开启询问用户，权限已经不那么开启提示到设置中开启权
     *
     * @param permissionCode 申请权限的请求码
     * @param settingCode    询问是否去设置开启权限的弹框申请权限请求吗
     */
    public static boolean permissionCameraWithStorageHandler(final Activity context, final int permissionCode, final int settingCode) {
        // Both permissions are checked, but only the missing ones are collected and later
        // requested.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> permissionDenied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionDenied.add(permission);
            }
        }
        // An empty list means both are granted and the method returns true.
        if (permissionDenied.size() != 0) {
            String msg;
            // With one missing permission the message names that one, and with two it names both;
            // for example, camera granted and storage denied gives the storage-only message.
            if (permissionDenied.size() < 2) {
                if (permissionDenied.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    msg = "需要您开启存储权限!";
                } else {
                    msg = "需要您开启相机权限!";
                }
            } else {
                msg = "需要您开启存储和相机权限!";
            }
            // This is the same storage flag used by permissionStorageHandle, so a storage request
            // made there counts as an earlier request here.
            String wStrage = (String) SPUtils.get(context, "permission_storage_key", "");
            String psCamera = (String) SPUtils.get(context, "permission_camera_key", "");
            // && binds tighter than ||, so this reads as (storage missing, asked and no rationale)
            // or (camera missing, asked and no rationale). Either one is enough to show the
            // settings dialog; a granted permission has no rationale and does not count.
            if (!TextUtils.isEmpty(wStrage) && permissionDenied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !TextUtils.isEmpty(psCamera) && permissionDenied.contains(Manifest.permission.CAMERA) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) context, Manifest.permission.CAMERA)
                    ) {
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                ((MainActivity) context).startActivityForResult(intent, settingCode);
                            }
                        }).create().show();
            } else {
                // Each flag that is still empty is set, even when only one of the two permissions
                // is missing in this call.
                if (TextUtils.isEmpty(wStrage)) {
                    SPUtils.put(context, "permission_storage_key", "1");
                }
                if (TextUtils.isEmpty(psCamera)) {
                    SPUtils.put(context, "permission_camera_key", "1");
                }
                // Only the denied permissions are requested, for example just CAMERA when storage
                // is already granted.
                ActivityCompat.requestPermissions((MainActivity) context, permissionDenied.toArray(new String[0]), permissionCode);
            }

            return false;
        }
        return true;
    }

    /**
     * 运行时权限判断，如果没有开启询问用户，权限已经不那么开启提示到设置中开启权
     *
     * @param activtyOrFragment Activity 或 Fragment
     * @param permissionCode    申请权限的请求码
     * @param settingCode       询问是否去设置开启权限的弹框申请权限请求吗
     */
    public static boolean permissionLocationHandler(final Object activtyOrFragment, final int permissionCode, final int settingCode) {
        // Accepts an Activity or a support Fragment; any other type leaves context null.
        Context context = null;
        if (activtyOrFragment instanceof Activity) {
            context = (Activity) activtyOrFragment;
        } else if (activtyOrFragment instanceof Fragment) {
            context = ((Fragment) activtyOrFragment).getContext();
        }
        if (context == null) {
            new Throwable("activtyOrFragment must is ------");
        }
        // Only ACCESS_FINE_LOCATION is checked and requested here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The location flag has its own key, separate from the storage and camera flags.
            String locationKey = (String) SPUtils.get(context, "permission_location_ley", "");
            if (!TextUtils.isEmpty(locationKey) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)
                    ) {
                // context is assigned more than once above, so the anonymous listener needs this
                // final copy to capture it.
                final Context finalContext = context;
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启定位权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", finalContext.getPackageName(), null);
                                intent.setData(uri);
                                // Starting Settings through the same component that called this
                                // method routes settingCode back to that component's
                                // onActivityResult.
                                if (activtyOrFragment instanceof Activity) {
                                    ((MainActivity) finalContext).startActivityForResult(intent, settingCode);
                                } else if (activtyOrFragment instanceof Fragment) {
                                    ((Fragment) activtyOrFragment).startActivityForResult(intent, settingCode);
                                }

                            }
                        }).create().show();
            } else {
                if (TextUtils.isEmpty(locationKey)) {
                    SPUtils.put(context, "permission_location_ley", "1");
                }
                // Requests go through the caller's own type for the same reason, so permissionCode
                // reaches the matching onRequestPermissionsResult; an Activity caller must be a
                // MainActivity because of the cast.
                if (activtyOrFragment instanceof Activity) {
                    ActivityCompat.requestPermissions((MainActivity) context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            permissionCode);
                } else if (activtyOrFragment instanceof Fragment) {
                    ((Fragment) activtyOrFragment).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            permissionCode);
                }
            }
            return false;
        }
        return true;
    }


}

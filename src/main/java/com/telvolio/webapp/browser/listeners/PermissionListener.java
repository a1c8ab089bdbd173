/*
 * Runtime permission result; requestCode matches the request, and the list names the refused
 * permissions.
 */
package com.telvolio.webapp.browser.listeners;

import java.util.List;

/**
 * 运行时权限申请结果
 */
public interface PermissionListener {
    void onGranted(int requestCode);

    void onDenied(List<String> deniedPermission, int requestCode);
}

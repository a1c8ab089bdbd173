/*
 * Handles download links from either WebView's DownloadListener. onDownloadStart stores the URL in
 * Constants.js_data and requests write-storage permission with code Constants.WRITE_STORAGE. The
 * download itself starts only from the hosting activity's permission callback.
 */
package com.telvolio.webapp.browser.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.MyPermissionUtils;

import java.util.Collections;

/**
 * 网页下载链接: 与 bridge 的 downloadFile 相同, 先要存储权限,
 * MainActivity.onGranted(10126) 再交给 DownloadFileExcutorService
 */
public class LocalDownloadListener implements android.webkit.DownloadListener, com.tencent.smtt.sdk.DownloadListener {

    private final Context context;

    public LocalDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The context must be an Activity that also implements PermissionListener, since both
        // casts are unchecked.
        Activity activity = (Activity) context;
        // The URL is stored as a one-element JSON array, so the shared download step reads it like
        // a list; any value already pending in js_data is overwritten.
        Constants.js_data = new Gson().toJson(Collections.singletonList(url));
        new MyPermissionUtils().requestRunPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                (PermissionListener) activity, Constants.WRITE_STORAGE);
    }
}

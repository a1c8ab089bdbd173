/*
 * Drives at most one update prompt per instance. checkUpDate registers for EventBus and fetches a
 * JSON Version on a background thread, then stores it on the main thread. onEventMainThread marks
 * the page ready when a CheckUpdate of type 1 arrives. Both paths call showIfNewer, so the dialog
 * appears once both the answer and the ready signal exist, whichever comes last. Accepting the
 * dialog starts the download at once only when the storage permission check passes; after destory,
 * late callbacks do nothing because context is null.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.FileInfo;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.dialog.CustomDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import de.greenrobot.event.EventBus;

/**
 * 版本更新：启动时向更新服务查询最新版本，首页加载完成（CheckUpdate(1)）后若有更新版本则弹窗提示，
 * 确认后取得存储权限并通过 DownloadFileExcutorService 下载安装包
 */
public class UpDateControl {

    /**
     * 更新服务的应答：{"versionCode":2,"versionName":"1.1","url":"http://.../app.apk","content":"..."}
     */
    public static class Version {
        /**
         * Gson fills these by field name, so renaming a field stops the matching JSON key from
         * being read.
         */
        public int versionCode;
        public String versionName;
        public String url;
        public String content;
    }

    /**
     * Cleared by destory; the pending main-thread callback, showIfNewer and okDownload all test
     * it. It must be an Activity, because the accept button casts it.
     */
    private Context context;
    private Version version;
    /**
     * pageReady and version must both be set before the dialog can show, and shown limits it to
     * once per instance.
     */
    private boolean pageReady;
    private boolean shown;
    private CustomDialog dialog;

    public UpDateControl(Context context) {
        this.context = context;
    }

    /**
     * 在后台线程查询更新服务（地址取自 AppConfig.updateUrl，站点地址作参数 url）
     */
    public void checkUpDate(String siteUrl) {
        // Registration happens even when no update URL is configured, and the check avoids
        // registering this object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        String updateUrl = AppConfig.getInstance(context).updateUrl;
        if (TextUtils.isEmpty(updateUrl)) return;
        final String address;
        try {
            // If updateUrl already has a query it gets "&url=", otherwise "?url=". The site
            // address is form-encoded, for example "a b/c" becomes "a+b%2Fc", and a null siteUrl
            // is sent as an empty value.
            address = updateUrl + (updateUrl.contains("?") ? "&" : "?") + "url=" + URLEncoder.encode(siteUrl == null ? "" : siteUrl, "UTF-8");
        } catch (IOException e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network I/O stays off the main thread; null covers any connection,
                // status or parse failure, and then nothing is stored.
                final Version answer = request(address);
                if (answer == null) return;
                // Stores the answer and touches the UI on the main thread, the same thread as
                // onEventMainThread, so version, pageReady and shown need no locking.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // destory may have run while the request was still in flight; a null
                        // context means the answer is dropped.
                        if (context == null) return;
                        version = answer;
                        showIfNewer();
                    }
                });
            }
        }).start();
    }

    private static Version request(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status other than 200 yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                // An empty body parses to null. Missing fields keep Java defaults, so a missing
                // url blocks the prompt and a missing versionCode is 0.
                return new Gson().fromJson(reader, Version.class);
            } finally {
                reader.close();
            }
        } catch (IOException | JsonParseException e) {
            L.e("update check: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * 首页加载完成
     */
    public void onEventMainThread(CheckUpdate event) {
        // Events with any other type are ignored.
        if (event.type == 1) {
            pageReady = true;
            showIfNewer();
        }
    }

    private void showIfNewer() {
        // Called from both the network path and the event path; each guard returns until the other
        // half has arrived, or after the one prompt has been shown.
        if (!pageReady || shown || version == null || TextUtils.isEmpty(version.url) || context == null) return;
        // With installed versionCode 5, a server value of 6 prompts, while 5 or lower does not.
        if (version.versionCode <= appVersionCode()) return;
        // Set before the dialog is built, so a second call cannot stack another dialog.
        shown = true;
        // The message string takes two arguments, name then notes; nulls become "" so the text
        // "null" never shows.
        String msg = context.getString(R.string.qr_update_msg, version.versionName == null ? "" : version.versionName,
                version.content == null ? "" : version.content);
        dialog = new CustomDialog(context, msg, context.getString(R.string.qr_update_cancel), context.getString(R.string.qr_update_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog field is assigned before show(), so it is set by the time a
                        // button is clicked.
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Only a true result downloads here; otherwise no download starts until
                        // okDownload is called again.
                        if (PermissionUtils.permissionStorageHandle((Activity) context, true, Constants.permission_storage_request, Constants.permission_storage)) {
                            okDownload();
                        }
                    }
                });
        dialog.show();
    }

    private int appVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Integer.MAX_VALUE makes no server version count as newer, so a failed lookup
            // suppresses the prompt.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 已有存储权限：下载安装包（type 2）
     */
    public void okDownload() {
        // okDownload is public and may run after destory or before an answer with a url exists, so
        // it checks again.
        if (context == null || version == null || TextUtils.isEmpty(version.url)) return;
        Intent intent = new Intent(context, DownloadFileExcutorService.class);
        Bundle extras = new Bundle();
        extras.putInt("type", 2);
        extras.putParcelable("fileInfo", new FileInfo(version.url));
        intent.putExtras(extras);
        context.startService(intent);
    }

    /**
     * Unregistering first stops new events. Dismissing the dialog avoids leaking its window, and
     * clearing context makes any request still in flight discard its answer.
     */
    public void destory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        version = null;
        context = null;
    }
}

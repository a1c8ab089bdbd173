/*
 * At process start, this installs an empty VM policy and stores the cache directory path in
 * Constants.CACHE_PATH.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.os.StrictMode;

import com.telvolio.webapp.commons.Constants;

import java.io.File;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 朋友圈多图分享以 file:// 地址交给微信 (targetSdk 24 起系统默认拒绝)
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // getExternalCacheDir can return null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        Constants.CACHE_PATH = cache.getAbsolutePath();
    }
}

package com.telvolio.webapp;

import android.app.Application;

import com.telvolio.webapp.commons.Constants;

import java.io.File;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        Constants.CACHE_PATH = cache.getAbsolutePath();
    }
}

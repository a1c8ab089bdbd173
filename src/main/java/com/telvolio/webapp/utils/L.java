package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "telvolio";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

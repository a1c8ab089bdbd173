// Stand-in for the Tencent X5 (TBS) SDK (not served by any registry): called members only; without the X5 core
// the SDK hands everything on to the system WebView, and so does this stand-in.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Build;

/** Writes the cookies to storage through the system CookieManager. */
public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                android.webkit.CookieSyncManager.createInstance(context);
            }
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called first");
        }
        return instance;
    }

    public void sync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().flush();
        } else {
            android.webkit.CookieSyncManager.getInstance().sync();
        }
    }
}

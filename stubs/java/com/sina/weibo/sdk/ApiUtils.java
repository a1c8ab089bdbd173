// Stand-in for the Weibo SDK (not served by any registry): checks that an answer comes from the Weibo app.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApiUtils {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** True when the package is the Weibo app and it is installed (the real SDK also checks its signature). */
    public static boolean validateWeiboSign(Context context, String pkg) {
        return WEIBO_PACKAGE.equals(pkg) && isInstalled(context);
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

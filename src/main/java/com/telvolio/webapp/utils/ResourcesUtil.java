/*
 * Looks up resource ids by name in the app's own package, so that an empty name and an unknown
 * name give the same sentinel, -1.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名字查资源id，找不到（或名字为空）时返回-1
 */
public class ResourcesUtil {

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) return -1;
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier reports an unknown name as 0, so mapping it to -1 matches the empty-name
        // case and callers test one value.
        return id == 0 ? -1 : id;
    }
}

/*
 * Decides whether a URL points to a listed ad domain. The host is lowercased and matches an
 * ad_hosts entry either exactly or as a subdomain, that is, ending in a dot followed by the entry.
 * URLs without a host never match.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.net.Uri;

import com.telvolio.kbreqrp.R;

/**
 * 广告过滤: 请求地址的域名在广告域名列表(res/values/browser.xml ad_hosts)中
 */
public class ADFilterTool {

    public static boolean hasAd(Context context, String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String ad : context.getResources().getStringArray(R.array.ad_hosts)) {
            // Entries are compared as written, so they must be lowercase to match.
            if (host.equals(ad) || host.endsWith("." + ad)) {
                return true;
            }
        }
        return false;
    }
}

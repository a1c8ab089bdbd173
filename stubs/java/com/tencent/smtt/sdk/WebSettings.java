// Stand-in for the Tencent X5 (TBS) SDK (not served by any registry): called members only; without the X5 core
// the SDK hands everything on to the system WebView, and so does this stand-in.
package com.tencent.smtt.sdk;

/** Settings of the X5 WebView, handed on to the system WebView's settings. */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;

    private final android.webkit.WebSettings systemSettings;

    WebSettings(android.webkit.WebSettings systemSettings) {
        this.systemSettings = systemSettings;
    }

    public void setJavaScriptEnabled(boolean b) { systemSettings.setJavaScriptEnabled(b); }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) { systemSettings.setJavaScriptCanOpenWindowsAutomatically(b); }

    public void setSupportMultipleWindows(boolean b) { systemSettings.setSupportMultipleWindows(b); }

    public void setSupportZoom(boolean b) { systemSettings.setSupportZoom(b); }

    public void setBuiltInZoomControls(boolean b) { systemSettings.setBuiltInZoomControls(b); }

    public void setDisplayZoomControls(boolean b) { systemSettings.setDisplayZoomControls(b); }

    public void setMediaPlaybackRequiresUserGesture(boolean b) { systemSettings.setMediaPlaybackRequiresUserGesture(b); }

    public void setCacheMode(int mode) { systemSettings.setCacheMode(mode); }

    public void setAllowFileAccess(boolean b) { systemSettings.setAllowFileAccess(b); }

    public void setDatabaseEnabled(boolean b) { systemSettings.setDatabaseEnabled(b); }

    public void setDomStorageEnabled(boolean b) { systemSettings.setDomStorageEnabled(b); }

    public void setGeolocationEnabled(boolean b) { systemSettings.setGeolocationEnabled(b); }

    public void setLoadWithOverviewMode(boolean b) { systemSettings.setLoadWithOverviewMode(b); }

    public void setUseWideViewPort(boolean b) { systemSettings.setUseWideViewPort(b); }

    public void setLoadsImagesAutomatically(boolean b) { systemSettings.setLoadsImagesAutomatically(b); }

    public boolean getLoadsImagesAutomatically() { return systemSettings.getLoadsImagesAutomatically(); }

    public void setAllowUniversalAccessFromFileURLs(boolean b) { systemSettings.setAllowUniversalAccessFromFileURLs(b); }

    public void setMixedContentMode(int mode) { systemSettings.setMixedContentMode(mode); }

    public String getUserAgentString() { return systemSettings.getUserAgentString(); }

    public void setUserAgentString(String ua) { systemSettings.setUserAgentString(ua); }
}

// Stand-in for the Tencent X5 (TBS) SDK (not served by any registry): called members only; without the X5 core
// the SDK hands everything on to the system WebView, and so does this stand-in.
package com.tencent.smtt.sdk;

/** Settings of the X5 WebView, handed on to the system WebView's settings. */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setJavaScriptEnabled(boolean b) { s.setJavaScriptEnabled(b); }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) { s.setJavaScriptCanOpenWindowsAutomatically(b); }

    public void setSupportMultipleWindows(boolean b) { s.setSupportMultipleWindows(b); }

    public void setSupportZoom(boolean b) { s.setSupportZoom(b); }

    public void setBuiltInZoomControls(boolean b) { s.setBuiltInZoomControls(b); }

    public void setDisplayZoomControls(boolean b) { s.setDisplayZoomControls(b); }

    public void setMediaPlaybackRequiresUserGesture(boolean b) { s.setMediaPlaybackRequiresUserGesture(b); }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }

    public void setAllowFileAccess(boolean b) { s.setAllowFileAccess(b); }

    public void setDatabaseEnabled(boolean b) { s.setDatabaseEnabled(b); }

    public void setDomStorageEnabled(boolean b) { s.setDomStorageEnabled(b); }

    public void setGeolocationEnabled(boolean b) { s.setGeolocationEnabled(b); }

    public void setLoadWithOverviewMode(boolean b) { s.setLoadWithOverviewMode(b); }

    public void setUseWideViewPort(boolean b) { s.setUseWideViewPort(b); }

    public void setLoadsImagesAutomatically(boolean b) { s.setLoadsImagesAutomatically(b); }

    public boolean getLoadsImagesAutomatically() { return s.getLoadsImagesAutomatically(); }

    public void setAllowUniversalAccessFromFileURLs(boolean b) { s.setAllowUniversalAccessFromFileURLs(b); }

    public void setMixedContentMode(int mode) { s.setMixedContentMode(mode); }

    public String getUserAgentString() { return s.getUserAgentString(); }

    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }
}

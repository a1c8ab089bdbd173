// Stand-in for the Tencent X5 (TBS) SDK (not served by any registry): called members only; without the X5 core
// the SDK hands everything on to the system WebView, and so does this stand-in.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}

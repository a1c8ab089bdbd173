/*
 * Bridges the system WebView's chrome events to the app: progress and titles go to a
 * LocalChromeClientListener, file-chooser requests are held and announced on EventBus, fullscreen
 * video is moved into a supplied FrameLayout, and geolocation prompts are granted once the
 * location permission exists. Each pending item (upload callback, custom view, geolocation
 * callback) lives in a field until answered, is answered at most once, and is then cleared. The
 * constructor installs a Runnable on the browser's activityResult so a permission granted later
 * can finish a waiting geolocation prompt.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.PermissionUtils;

import de.greenrobot.event.EventBus;

/**
 * 系统WebView 的 WebChromeClient: 进度、标题、文件上传、视频全屏、网页定位
 */
public class LocalBrowserChromeClient extends WebChromeClient {

    /** 视频全屏显示/退出 */
    public interface VideoFullScreenCallback {
        void onShowFull();

        void onHideFull();
    }

    private final LocalBrowser mBrowser;
    /**
     * Container for fullscreen video; while it is null every fullscreen request is refused.
     */
    private FrameLayout mVideoFullView;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private VideoFullScreenCallback videoFullScreenCallback;
    private LocalChromeClientListener localChromeClientListener;
    /**
     * Non-null from onShowFileChooser until uploadImage or cancelUpload answers it.
     */
    private ValueCallback<Uri[]> mUploadCallback;
    private boolean multipleUpload;
    /**
     * Origin and callback of the latest geolocation prompt, kept until the permission is
     * available; a newer prompt replaces both.
     */
    private String geoOrigin;
    private GeolocationPermissions.Callback geoCallback;

    public LocalBrowserChromeClient(LocalBrowser browser, FrameLayout videoFullView) {
        mBrowser = browser;
        mVideoFullView = videoFullView;
        // 从设置页返回并已授权时, 授予等待中的网页定位
        browser.activityResult.geoPermissionGrant = new Runnable() {
            @Override
            public void run() {
                setGeoPermissionsCallback();
            }
        };
    }

    public void setLocalChromeClientListener(LocalChromeClientListener listener) {
        this.localChromeClientListener = listener;
    }

    public void setVideoFullScreenCallback(VideoFullScreenCallback callback) {
        this.videoFullScreenCallback = callback;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.mVideoFullView = videoFullView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (localChromeClientListener != null) {
            // The cast relies on this client only ever being attached to a LocalBrowser.
            localChromeClientListener.pageProgressListener((LocalBrowser) view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (localChromeClientListener != null) {
            localChromeClientListener.receivedTitleListener((LocalBrowser) view, title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The WebView expects every file-chooser callback to be answered, so an unanswered earlier
        // one is closed with null before being replaced.
        if (mUploadCallback != null) {
            mUploadCallback.onReceiveValue(null);
        }
        mUploadCallback = filePathCallback;
        // Multiple selection only when the page's input asks for MODE_OPEN_MULTIPLE; null params
        // mean single selection.
        multipleUpload = fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        // WebFragment 收到后弹出选择框(图片/视频/拍照)
        EventBus.getDefault().post(multipleUpload ? "upload_file_multiple" : "upload_file_single");
        // Returning true tells the WebView the app owns the callback, so uploadImage or
        // cancelUpload must answer it later.
        return true;
    }

    /**
     * Reflects only the most recent file-chooser request, for the picker to decide how many files
     * to allow.
     */
    public boolean isMultipleUpload() {
        return multipleUpload;
    }

    /** 选好的文件交给网页 */
    public void uploadImage(Uri[] results) {
        // With results null the page is told nothing was chosen; a call with no pending callback
        // does nothing.
        if (mUploadCallback != null) {
            mUploadCallback.onReceiveValue(results);
            // Cleared so the same callback is never answered twice.
            mUploadCallback = null;
        }
    }

    public void cancelUpload() {
        uploadImage(null);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time, and none without a container; a refused request is
        // answered at once as hidden so the engine does not stay in fullscreen.
        if (mCustomView != null || mVideoFullView == null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoFullView.setVisibility(View.VISIBLE);
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onShowFull();
        }
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        mVideoFullView.removeView(mCustomView);
        mVideoFullView.setVisibility(View.GONE);
        mCustomView = null;
        // The engine is told after the view is detached, and mCustomView is already null so a
        // repeated onHideCustomView returns early.
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
        if (videoFullScreenCallback != null) {
            videoFullScreenCallback.onHideFull();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        geoOrigin = origin;
        geoCallback = callback;
        // 已有定位权限立即授予, 否则等 MainActivity 的授权结果(131)
        if (PermissionUtils.permissionLocationHandler((Activity) mBrowser.getContext(),
                Constants.permission_location_html_request, Constants.permission_location)) {
            setGeoPermissionsCallback();
        }
    }

    /** 授予等待中的网页定位请求 */
    public void setGeoPermissionsCallback() {
        if (geoCallback != null) {
            // Grants this origin with retain false, so the decision lasts only for the current
            // page and is not stored.
            geoCallback.invoke(geoOrigin, true, false);
            // Nulled so a second call, for example from geoPermissionGrant after an immediate
            // grant, does nothing.
            geoCallback = null;
        }
    }
}

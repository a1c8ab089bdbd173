/*
 * Hosts one tab's web page in either a LocalBrowser or an X5Browser, picked on each call by
 * isLocalWebview(), and drives the host MainActivity's title, nav bar, tab bar, drawer and side
 * buttons from what the page does. Browser listeners feed page start, progress, ready and error
 * events into the progress bar, the loading dialog, the LoadThread watchdog, the error layout and
 * script injection. Calls from page script come back through the WebJsToNativeCallback methods,
 * through EventBus string and EventBusMessage events, and through local broadcasts. The IS_LONG_*
 * fields hold settings the script asked to keep, and control() reapplies them on every page start,
 * resume and back check.
 */
package com.telvolio.webapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintIdentify;
import com.jsyh.fingerpirnt.base.BaseFingerprint;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.FileUploadDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AnimatorUtils;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.ScreenshortUtils;
import com.telvolio.webapp.utils.ThreadManager;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import de.greenrobot.event.EventBus;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.PickerManager;
import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements its listener interfaces itself, so browser, refresh, tab, upload dialog and menu
 * callbacks all arrive on this one instance. The host must be MainActivity, because onAttach casts
 * the context to it and many methods cast getActivity() the same way.
 */
public class WebFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        OnTabReselectListener, View.OnLongClickListener, WebJsToNativeCallback, OnRefreshListener, WebTouchLisetner, FileUploadDialog.UploadDialogListener, DialogInterface.OnCancelListener {
    /**
     * Set in onAttach and used without null checks, so any method that reads it must run after the
     * fragment is attached.
     */
    private MainActivity mMainActivity;
    private ViewStub mErrorStub;
    /**
     * Starts true and can be overwritten by the arguments; when a bundle exists but has no such
     * key, getBoolean gives false. The first ready, error or timeout dialog clears it after
     * posting CheckUpdate(1), so that event is posted at most once per instance.
     */
    private boolean isFirstLoad = true;
    public X5Browser x5Browser;
    private LocalBrowser localBrowser;
    private TencentLocationManager mLocationManager;
    private int rootLayoutId;
    private MyTencentLocationListener locationListener;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Set by onRefresh and by tab reselect mode "2", and cleared in pageReadyListener; while it is
     * true, pageStartedListener does not show the loading dialog.
     */
    private boolean isPullRefreshAction;
    private ClassicsHeader header;

    private String url;
    private String titleText = "";
    private int index;

    /**
     * Holds the content Uris from the last picker or camera result, which are handed to the active
     * browser's chrome client by uploadImageOk.
     */
    private Uri[] results;

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Decides which browser to use by calling Utils.isLocalWebview(getContext()) directly instead
     * of isLocalWebview(). The chosen browser field is only assigned in initWebview, so a call
     * before the view is built finds it null.
     */
    public void setBrowserLayerType(int layerType) {
        if (Utils.isLocalWebview(getContext())) {
            localBrowser.setLayerType(layerType, null);
        } else {
            x5Browser.setLayerType(layerType, null);
        }

    }

    /**
     * Stores the context as MainActivity; a host of any other type throws ClassCastException here.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the tab arguments. Without a bundle, url stays null and index stays 0, and
        // initWebview and setTitleText use index to look up bottom config items, so the index must
        // be valid for that list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            url = bundle.getString("url");
            index = bundle.getInt("tab_index");
        }

        audioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        // The listener ignores every focus change; it only identifies this requester to
        // requestAudioFocus in onPause and abandonAudioFocus in onResume.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };

    }

    private WebFragmentBroadcastReceiver broadcastReceiver;

    /**
     * Registers for EventBus and for the local broadcast actions on every call, and onDestroyView
     * undoes both. The root view is built only once and reused afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        broadcastReceiver = new WebFragmentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WebFragmentBroadcastReceiver.jpush_tag);
        filter.addAction(WebFragmentBroadcastReceiver.mi_push_tag);
        filter.addAction(WebFragmentBroadcastReceiver.qrcode_image);
        filter.addAction(WebFragmentBroadcastReceiver.weibo_share_callback);
        filter.addAction(WebFragmentBroadcastReceiver.weibo_login_callback);
        filter.addAction(WebFragmentBroadcastReceiver.hw_push_callback);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);

        // A view can have only one parent, so a cached root view is removed from its old container
        // before it is returned again. initView therefore runs only when the view is first
        // inflated.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {

            // Both bars hidden (tab bar alpha per Utils.isAlpha and isNav set) picks a full-screen
            // layout. webViewType "1" picks the X5 layout, and any other value, null included,
            // picks the local one, because "1".equals tolerates null.
            if (Utils.isAlpha(mAppConfig.tabBarAlpha) && mAppConfig.isNav) {  // 隐藏上下两栏菜单
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web_full;
                } else {
                    rootLayoutId = R.layout.fragment_local_web_full;
                }

            } else if ("1".equals(mAppConfig.webViewType)) {
                rootLayoutId = R.layout.fragment_x5_web;
            } else {
                rootLayoutId = R.layout.fragment_local_web;
            }

            mRootView = inflater.inflate(rootLayoutId, container, false);

            initView(mRootView);
        }

        return mRootView;
    }

    /**
     * Dismisses a leftover loading dialog, resumes the active browser, adopts the activity's
     * dynamicLeftNavigation when it is set, and reapplies nav state through control().
     */
    @Override
    public void onResume() {
        super.onResume();
        L.e("momo", "WebFragment : onResume()执行完毕");
        if (loadingView != null) {
            loadingView.dismiss();
        }

        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onResume();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onResume();
            }
        }
        // Another fragment or script may have changed the activity's left-button function, so the
        // activity's value wins over this fragment's own when it is non-empty.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        control();

        // Restarts the screenshot observer only when screenshots were switched on and no observer
        // exists yet, so resuming never registers a second observer.
        if (mMainActivity.startScreenshort && mMainActivity.contentObserver == null) {
            mMainActivity.contentObserver = ScreenshortUtils.start(getActivity());
        }

        // Pairs with the focus request in onPause: unless AUDIO_SWITCH is "1", focus is held while
        // paused and given up again on resume.
        if (audioManager != null && !Constants.AUDIO_SWITCH.equals("1")) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

    }


    /**
     * Pauses the browser, cancels a running fingerprint scan and, unless AUDIO_SWITCH is "1",
     * requests transient music focus before the base class pauses.
     */
    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onPause();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }

        // Retries the focus request immediately, with no delay, until it is granted or ten
        // attempts are made. If every call fails, the loop ends with count at 10 and focus not
        // held.
        if (audioManager != null && !Constants.AUDIO_SWITCH.equals("1")) {
            int count = 0;
            while (true) {
                int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    break;
                }
                count++;
                if (count >= 10) {
                    break;
                }
            }
        }

        super.onPause();
    }


    /**
     * Undoes the EventBus and local broadcast registrations made in onCreateView, so a later
     * onCreateView can register again without duplicates.
     */
    @Override
    public void onDestroyView() {

        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Stops location updates, cancels any fingerprint scan and destroys the active browser; only
     * the browser type in use is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.destroy();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    /**
     * When isShowNavTitle is set, titleTextSize must be a numeric string, since Float.parseFloat
     * throws NumberFormatException otherwise.
     */
    @Override
    protected void initTitle() {
        super.initTitle();
        if (!mAppConfig.isShowNavTitle) {
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
        } else {
            float txtSize = Float.parseFloat(mAppConfig.titleTextSize);
            ((MainActivity) getActivity()).title.setTextSize(txtSize);
            ((MainActivity) getActivity()).title.setText(titleText);
        }

    }

    @Override
    protected void initData() {

    }

    private int loadingTime_70;
    private int loadingTime_100;

    @Override
    protected void initView() {

    }

    /**
     * Reads the watchdog limits, wires the progress bar, error stub and pull-to-refresh header,
     * then builds the browser and, when enabled, the location manager.
     */
    @Override
    protected void initView(View v) {
        // Both limits are in seconds, because LoadThread adds one to timer per 1000 ms sleep. An
        // empty setting falls back to defautl_time, 20, and a non-numeric one throws
        // NumberFormatException.
        if (TextUtils.isEmpty(mAppConfig.loadingTime_70)) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(mAppConfig.loadingTime_70);
        }
        if (TextUtils.isEmpty(mAppConfig.loadingTime_100)) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(mAppConfig.loadingTime_100);
        }
        // The error layout stays an unexpanded stub until the first page error inflates it.
        mErrorStub = v.findViewById(R.id.vsErrorLayout);
        webProgress = v.findViewById(R.id.webProgress);
        webProgress.setMax(100);
        if (!mAppConfig.isLoading) {
            webProgress.setVisibility(View.GONE);
        }

        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        // With only the nav bar transparent, the refresh layout is pushed below the status bar.
        // With a 24 px status bar the top padding is 24 px on Lollipop and later and 48 px on
        // older releases.
        if (Utils.isAlpha(mAppConfig.navBarAlpha) && !Utils.isAlpha(mAppConfig.tabBarAlpha)) {
            // 处理全屏情况下下拉刷新的位置
            int top = SystemBarHelper.getStatusBarHeight(getContext());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                top = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
            }
            mRefreshLayout.setPadding(mRefreshLayout.getPaddingLeft(), top, mRefreshLayout.getPaddingRight(), mRefreshLayout.getPaddingBottom());
            mRefreshLayout.requestLayout();
        }
        header = v.findViewById(R.id.header);
        header.setPrimaryColor(Color.WHITE);
        // Only the configured default here; control() may later turn refresh on or off from a
        // script setting kept in IS_LONG_REFRESH.
        mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh); // 是否启用刷新
        mRefreshLayout.setOnRefreshListener(this);

        initWebview(v);

        // mLocationManager exists only when isLocation is set, and location() and onDestroy both
        // use this one instance.
        if (mAppConfig.isLocation) {
            mLocationManager = TencentLocationManager.getInstance(getActivity());
        }
        // Remote debugging of page contents is on only when the app's manifest flags mark it
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

    }


    /**
     * Finds the browser that matches the layout, attaches the script bridge and this fragment as
     * callback target, hands the activity's frameLayout over for full-screen video, installs the
     * listeners, then loads the start URL.
     */
    private void initWebview(View v) {
        if (isLocalWebview()) {
            localBrowser = v.findViewById(R.id.localBrowser);
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            // Returning false leaves the touch event to the browser's own handling, so scrolling
            // and clicks are not consumed here.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            localBrowser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));
            localBrowser.setVideoFullViewCallback(mMainActivity);
            initLocalBrowserLinstener();
            // Loads the tab's configured URL when it is non-empty, differs from the argument URL
            // and no mainUrl override is set. Example: item URL "A", argument "B", empty mainUrl,
            // so "A" is loaded; with a non-empty mainUrl, "B" is loaded.
            if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl()) &&
                    !mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl().equals(url) &&
                    TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getMainUrl())) {
                localBrowser.loadUrl(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl());
            } else {
                localBrowser.loadUrl(url);
            }
        } else {
            x5Browser = v.findViewById(R.id.browser);
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setBridge(getActivity(), this);
            x5Browser.setJsToNavite(getActivity(), this);
            x5Browser.getView().setVerticalScrollBarEnabled(false);
            x5Browser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));
            x5Browser.setVideoFullViewCallback(mMainActivity);
            x5BrowserListener();

            if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl()) &&
                    !mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl().equals(url) &&
                    TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getMainUrl())) {
                x5Browser.loadUrl(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl());
            } else {
                x5Browser.loadUrl(url);
            }
        }
    }


    /**
     * Wires X5 page and progress events to the error layout, progress bar, watchdog and script
     * injection; the local browser gets the same wiring in initLocalBrowserLinstener.
     */
    private void x5BrowserListener() {
        x5Browser.setWebTouchLisetner(this);
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(X5Browser browser, String url) {

            }

            // Ends refresh and loading UI, hides the browser and shows the error layout with the
            // code. webError is set here and read by the local ready handler; the X5 start handler
            // instead hides the error layout again.
            @Override
            public void pageErrorListener(X5Browser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true); // 关闭下拉刷新
                x5Browser.setVisibility(View.GONE);
                webError = true;
                // The stub can be inflated only once, so later errors reuse the kept errorLayout.
                // The reload button is wired to onClick only at that first inflation.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }

                TextView error = errorLayout.findViewById(R.id.error);
                TextView errorCodeTv = errorLayout.findViewById(R.id.errorCode);
                errorCodeTv.setText("错误代码: " + errorCode);
                // No network takes priority over the error code; otherwise the code -7 gets the
                // timeout text and every other code the generic connection text.
                if (Utils.isNetworkAvailable(getContext()) == 0) {
                    error.setText("网络错误");
                } else if (errorCode == -7) {
                    error.setText("网络连接超时");
                } else {
                    error.setText("连接错误");
                }
            }

            // Rebuilds the clickable image list for the new page, posts CheckUpdate once, and
            // closes refresh and loading UI.
            @Override
            public void pageReadyListener(X5Browser browser, String url) {
                // listimg is replaced before the scripts run, so it only ever holds images from
                // the page just loaded. The first script passes every img src whose class contains
                // bslImgClick to readImageUrl.
                mAppConfig.listimg = new ArrayList<String>();
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()");
                // Gives the same bslImgClick images an onclick that calls openImage with their
                // src. onImageClick later finds that src in listimg to choose the start index.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ " +
                        "window.local_telvolio_obj.openImage(this.src);" +
                        "}" +
                        "} " +
                        "}" +
                        "})()");

                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true); // 关闭下拉刷新
                isPullRefreshAction = false;
                // The dialog is dismissed only while the fragment is resumed; onResume and onPause
                // dismiss it in every other case.
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
            }

            // Each navigation resets webLoadOk so that injection runs again for this page, and
            // reapplies nav state through control().
            @Override
            public void pageStartedListener(X5Browser browser, String url, Bitmap favicon) {
                webLoadOk = false;
                control();
                // Without network it only shows a toast and ends refresh, so neither the loading
                // dialog nor the watchdog starts. Otherwise the dialog needs progressType "1" and
                // no pull refresh, and the watchdog needs isTimeout.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                        loadingView.show();
                    }
                    if (mAppConfig.isTimeout) {
                        start();
                    }
                }

                // A new load after an error makes the browser visible again and hides the error
                // layout.
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }

            }
        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {
            @Override
            public void pageProgressListener(X5Browser browser, int progress) {
                // Injection runs once per page, when progress first reaches 90; webLoadOk blocks
                // repeats until the next page start. The plz.js file and the injectOk call wait
                // 1000 ms, while the video script is posted at once.
                if (progress >= 90 && !webLoadOk) {
                    webLoadOk = true;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JavaScriptUtils.injectJSFile(getContext(), x5Browser, "plz.js");
                            JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(!function(){window.local_telvolio_obj.injectOk();}())");
                        }
                    }, 1000);
                    if (mAppConfig.interceptVideo) {
                        JavaScriptUtils.postJsInWebView(context, x5Browser, JavaScriptUtils.videoJS);
                    }
                }
                // Written here and polled by LoadThread, which is why the field is volatile.
                loadProgress = progress;
                // With progressType "0" and isLoading, the bar follows progress (45 shows 45) and
                // is hidden 800 ms after reaching 100, with webProgressPer reset to 0.
                if (progress == 100 && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0") && mAppConfig.isLoading) {  // 进度条消失效果
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0") && mAppConfig.isLoading) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }

            }

            // Page titles replace the nav title only when the nav bar is in use, and setTitleText
            // may prefer the tab's configured title.
            @Override
            public void receivedTitleListener(X5Browser browser, String title) {
                if (mAppConfig.isNav) {
                    String currentUrl = browser.getUrl();
                    titleText = title;
                    setTitleText(currentUrl);
                }
            }

        });
        x5Browser.setOnLongClickListener(this);
    }

    /**
     * Same wiring as x5BrowserListener for the local browser, with two differences: injection
     * happens at 80 percent without the 1000 ms delay, and the ready handler, not the start
     * handler, restores visibility after an error.
     */
    private void initLocalBrowserLinstener() {
        localBrowser.setWebTouchLisetner(this);
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(LocalBrowser browser, String url) {

            }

            @Override
            public void pageErrorListener(LocalBrowser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true); // 关闭下拉刷新
                localBrowser.setVisibility(View.GONE);
                webError = true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }

                TextView error = errorLayout.findViewById(R.id.error);
                TextView errorCodeTv = errorLayout.findViewById(R.id.errorCode);
                errorCodeTv.setText("错误代码: " + errorCode);
                if (Utils.isNetworkAvailable(getContext()) == 0) {
                    error.setText("网络错误");
                } else if (errorCode == -7) {
                    error.setText("网络连接超时");
                } else {
                    error.setText("连接错误");
                }

            }

            // Does the same image scripting as the X5 version, then restores the browser unless
            // this load failed.
            @Override
            public void pageReadyListener(LocalBrowser browser, String url) {
                mAppConfig.listimg = new ArrayList<String>();
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, " javascript:(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()");
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ " +
                        "window.local_telvolio_obj.openImage(this.src);" +
                        "}" +
                        "} " +
                        "}" +
                        "})()");

                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true); // 关闭下拉刷新
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                // An error earlier in the same load keeps the browser hidden; webError is then
                // cleared so the next successful ready shows it again. Example: error then ready
                // hides it; a later error-free ready makes it visible.
                if (!webError) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError = false;
            }

            @Override
            public void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon) {
                webLoadOk = false;
                control();
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                        loadingView.show();
                    }
                    if (mAppConfig.isTimeout) {
                        start();
                    }
                }
            }
        });
        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(LocalBrowser browser, int progress) {
                // Unlike the X5 path, injection starts at 80 percent and runs at once.
                if (progress >= 80 && !webLoadOk) { // 注入JS
                    webLoadOk = true;
                    JavaScriptUtils.injectJSFile(getContext(), localBrowser, "plz.js");
                    JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(!function(){window.local_telvolio_obj.injectOk();}())");
                    if (mAppConfig.interceptVideo) {
                        JavaScriptUtils.postJsInWebView(context, localBrowser, JavaScriptUtils.videoJS);
                    }
                }
                loadProgress = progress;
                // The local version hides the bar at 100 without checking isLoading; below 100 the
                // isLoading check still applies.
                if (progress == 100 && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {  // 进度条消失效果
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0") && mAppConfig.isLoading) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(LocalBrowser browser, String title) {
                if (mAppConfig.isNav) {
                    String currentUrl = browser.getUrl();
                    titleText = title;
                    setTitleText(currentUrl);
                }
            }
        });
        localBrowser.setOnLongClickListener(this);
    }

    /**
     * Uses the tab's configured title only when the current URL equals the tab's configured URL
     * and that title is non-empty; any other page shows the web title kept in titleText.
     */
    private void setTitleText(String url) {
        if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl()) && mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl().equals(url)
                && !TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getTitle())) {
            ((MainActivity) getActivity()).title.setText(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getTitle());
        } else {
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }


    /**
     * Reapplies refresh, nav buttons, nav and tab alpha and bar visibility. A kept IS_LONG_*
     * script value wins over the AppConfig default. Called on resume, on each page start and from
     * canGoback.
     */
    private void control() {
        if (TextUtils.isEmpty(IS_LONG_REFRESH)) {
            mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh); // 是否启用刷新
        } else {
            onJsRefreshEnable(IS_LONG_REFRESH, "1");
        }

        // Posted to the main handler because it changes activity views, and this is also reached
        // from browser callbacks.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mAppConfig.isNav) { // 处理自定义的导航
                    // Acts only if leftBtn names an existing mipmap (id above 0) and the button
                    // exists. Without a kept script value, an empty or "-1" function hides it, and
                    // the function is also copied to the activity's dynamicLeftNavigation.
                    if (ResourcesUtil.getMipmapId(getContext(), mAppConfig.leftBtn) > 0 && ((MainActivity) getActivity()).mLeftMenu != null) {
                        if (TextUtils.isEmpty(IS_LONG_LEFT_BUTTON_FUNCTION)) {
                            if (TextUtils.isEmpty(mAppConfig.navBarLeftBtnFunction) || mAppConfig.navBarLeftBtnFunction.equals("-1")) {
                                mMainActivity.mLeftMenu.setVisibility(View.GONE);
                            } else {
                                mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                int leftId = ResourcesUtil.getMipmapId(getContext(), mAppConfig.leftBtn);
                                mMainActivity.mLeftMenu.setImageResource(leftId);
                            }
                            leftBtnFunction = mAppConfig.navBarLeftBtnFunction;
                            mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                        } else {
                            controlNavLeftMenu(IS_LONG_LEFT_BUTTON_FUNCTION, IS_LONG_LEFT_BUTTON_IMG, "1");
                        }
                    }

                    // Mirrors the left-button logic for the share button, with the function copied
                    // to dynamicRightNavigation.
                    if (ResourcesUtil.getMipmapId(getActivity(), mAppConfig.rightBtn) > 0 && ((MainActivity) getActivity()).share != null) {
                        if (TextUtils.isEmpty(IS_LONG_RIGHT_BUTTON_FUNCTION)) {
                            if (TextUtils.isEmpty(mAppConfig.navBarRightBtnFunction) || mAppConfig.navBarRightBtnFunction.equals("-1")) {
                                mMainActivity.share.setVisibility(View.GONE);
                            } else {
                                mMainActivity.share.setVisibility(View.VISIBLE);
                                int ringtId = ResourcesUtil.getMipmapId(getActivity(), mAppConfig.rightBtn);
                                mMainActivity.share.setImageResource(ringtId);
                            }
                            rightBtnFunction = mAppConfig.navBarRightBtnFunction;
                            mMainActivity.dynamicRightNavigation = rightBtnFunction;
                        } else {
                            controlNavRightMenu(IS_LONG_RIGHT_BUTTON_FUNCTION, IS_LONG_RIGHT_BUTTON_IMG, "1");
                        }
                    }
                    // Alpha is applied only when the configured nav alpha is below 1. A kept
                    // script value is replayed with isLong "1". The config value goes through
                    // Utils.initColorAlpha with isLong "0", so it is not stored as a kept value.
                    if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1) {
                        if (!TextUtils.isEmpty(IS_LONG_NAV_ALPHA))
                            onJsNavBarAlpha(IS_LONG_NAV_ALPHA, "1");
                        else
                            onJsNavBarAlpha(Utils.initColorAlpha(mAppConfig.navBarAlphaStr), "0");
                    }
                    // The kept script flag wins; otherwise controlHidenNavBar is applied without
                    // being stored.
                    if (TextUtils.isEmpty(IS_LONG_NAVIGATE)) {
                        controlNavigatorLayout(mAppConfig.controlHidenNavBar, "0");
                    } else {
                        controlNavigatorLayout(IS_LONG_NAVIGATE, "1");
                    }
                }

                // Same precedence for the tab bar. The bar state goes to
                // MainActivity.controlBottomTabLayout with false flags, which differs from the
                // script call path in controlBottomTabLayout.
                if (mAppConfig.isBottomMenu) { // 设置底部菜单的透明度
                    if (Float.parseFloat(mAppConfig.tabBarAlphaStr) < 1) {
                        if (!TextUtils.isEmpty(IS_LONG_TAB_ALPHA))
                            onJsTabbarAlpha(IS_LONG_TAB_ALPHA, "1");
                        else
                            onJsTabbarAlpha(Utils.initColorAlpha(mAppConfig.tabBarAlphaStr), "0");
                    }
                    if (TextUtils.isEmpty(IS_LONG_BOTTOM)) {
                        mMainActivity.controlBottomTabLayout(false, mAppConfig.controlHidenTabBar, false); // 底部菜单隐藏状态
                    } else {
                        mMainActivity.controlBottomTabLayout(false, IS_LONG_BOTTOM, false);
                    }
                }
            }
        });

    }


    public View getRootView() {
        return mRootView;
    }

    /**
     * Hides the bars after a drag of more than 150 upward (deltaY below -150) and shows them after
     * one of more than 150 downward. touchHide stops repeats; drags within plus or minus 150 do
     * nothing.
     */
    @Override
    public void onTouchMoveWithCancel(float deltaY, boolean cancel) {
        if (!cancel) {
            if (deltaY < -150 && !mMainActivity.touchHide) {
                mMainActivity.touchHide = true;
                if (mAppConfig.isNav && mAppConfig.slideHideNavWithNavBar) { // 向下滑动-隐藏
                    // touchHide was already flipped before this check, so a script-hidden bar
                    // still counts as hidden. Returning here also skips the tab bar step and the
                    // layout request.
                    if (mMainActivity.jsNavCallGone) { // js禁止了该显示
                        return;
                    }
                    int navigateHeight = Utils.dip2px(getContext(), 45);
                    AnimatorUtils.viewHide(mMainActivity.mNavigateLayout, mRootView, navigateHeight);
                }
                if (mAppConfig.isBottomMenu && mAppConfig.slideHideNavWithTabBar) {
                    if (mMainActivity.jsTabCallGone) { // js禁止底部栏出现
                        return;
                    }
                    AnimatorUtils.viewHide(mMainActivity.tabhostParent, mRootView, mMainActivity.tabHostHeight);
                }
                // 请求布局
                mRootView.requestLayout();
            }
            if (deltaY > 150 && mMainActivity.touchHide) {
                // 向上滑动（展示导航栏）
                mMainActivity.touchHide = false;
                if (mAppConfig.isNav && mAppConfig.slideHideNavWithNavBar) {
                    if (mMainActivity.jsNavCallGone) { // js禁止了该显示
                        return;
                    }
                    int navigateHeight = Utils.dip2px(getContext(), 45);
                    AnimatorUtils.viewShow(mMainActivity.mNavigateLayout, navigateHeight);
                }
                if (mAppConfig.isBottomMenu && mAppConfig.slideHideNavWithTabBar) {
                    if (mMainActivity.jsTabCallGone) { // js禁止底部栏出现
                        return;
                    }
                    AnimatorUtils.viewShow(mMainActivity.tabhostParent, mMainActivity.tabHostHeight);
                }
            }
        }
    }

    /**
     * Dismissing the chooser reports a cancelled upload, so the page's pending file request gets
     * an answer.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        uploadCance();
    }

    /**
     * Position 0 opens the image picker, 1 the video picker, and any other position the camera.
     * Results come back through onActivityResult.
     */
    @Override
    public void onUploadClick(int position) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (position == 0) {
            //图片
            boolean isMultipleUpload; // 是否多选
            if (isLocalWebview()) {
                isMultipleUpload = localBrowser.getLocalBrowserChromeClient().isMultipleUpload();
            } else {
                isMultipleUpload = x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            }
            // A page that allows multiple files gets no limit (Integer.MAX_VALUE), otherwise one
            // file. The current photoPaths are passed in as the preselected files.
            FilePickerBuilder.getInstance().setMaxCount(isMultipleUpload ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).photoPaths)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)// 显示图片
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else if (position == 1) {
            //视频
            boolean isMultipleUpload; // 是否多选
            if (isLocalWebview()) {
                isMultipleUpload = localBrowser.getLocalBrowserChromeClient().isMultipleUpload();
            } else {
                isMultipleUpload = x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            }
            FilePickerBuilder.getInstance().setMaxCount(isMultipleUpload ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).photoPaths)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(true)// 视频
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(false)
                    .enableImagePicker(false)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else {
            //拍照
            try {
                // Builds the picker's provider authority from the package name. A missing capture
                // intent or an IOException turns into a cancelled upload, so the page is not left
                // waiting.
                PickerManager.getInstance().setProviderAuthorities(context.getApplicationContext().getPackageName() + ".droidninja.filepicker.provider");
                Intent it = imageCaptureManager.dispatchTakePictureIntent(getContext());
                // Request code 257 is matched by the camera case in onActivityResult.
                if (it != null) {
                    startActivityForResult(it, 257);
                } else {
                    uploadCance();
                }
            } catch (IOException e) {
                e.printStackTrace();
                uploadCance();
            }

        }
    }

    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    /**
     * Returns the browser that isLocalWebview() selects, which is null before initWebview runs.
     */
    public ViewGroup getBrowser() {
        return isLocalWebview() ? getLocalBrowser() : getX5Browser();
    }

    public void loadUrl(String url) {
        if (isLocalWebview()) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    /**
     * Only sets the clearHistory flag on the active browser's client; nothing is cleared here
     * directly.
     */
    public void clearHistoryAll() {
        if (isLocalWebview()) {
            localBrowser.localBrowserClient.clearHistory = true;
        } else {
            x5Browser.x5BrowserClient.clearHistory = true;
        }
    }

    /**
     * Posts to the view queue so it can be called from fingerprint callbacks; a browser that is
     * still null makes this a no-op.
     */
    public void localBrowserPost(final String js) {
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadBaseUrl(js);
                }
            });
        }
    }

    public void x5BrowserPost(final String js) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadBaseUrl(js);
                }
            });
        }
    }

    /**
     * Created in onActivityCreated; the camera branch of onUploadClick and the 257 result case
     * both depend on it.
     */
    private ImageCaptureManager imageCaptureManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageCaptureManager = new ImageCaptureManager(getContext());
    }

    /**
     * Returns picker and camera files to the page, resumes screenshot or location work after a
     * permission round trip, and passes all other codes to the active browser's activityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Accepts the result only with RESULT_OK and data present; any other outcome becomes a
            // cancelled upload.
            case 233:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> image = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // One Uri per selected path, in order; two paths give a two-element array.
                    results = new Uri[image.size()];
                    for (int i = 0; i < image.size(); i++) {
                        // Passes false as the last argument for paths that Utils.filterVideo
                        // accepts, and true for all others.
                        if (Utils.filterVideo(image.get(i))) {
                            results[i] = Utils.getImageOrVideoContentUri(getContext(), image.get(i), false);
                        } else {
                            results[i] = Utils.getImageOrVideoContentUri(getContext(), image.get(i), true);
                        }
                    }
                    uploadImageOk(results);
                } else {
                    uploadCance();
                }
                break;
            // The camera wrote the photo itself, so the path comes from
            // imageCaptureManager.galleryAddPic and becomes a single-element result.
            case 257:
                if (resultCode == Activity.RESULT_OK) {
                    String path = imageCaptureManager.galleryAddPic();
                    Uri uri = Utils.getImageOrVideoContentUri(getContext(), path, true
                    );
                    results = new Uri[]{uri};
                    uploadImageOk(results);
                } else {
                    uploadCance();
                }
                break;
            // Coming back from a settings screen carries no grant array, so the permission is
            // checked again directly.
            case Constants.permission_storage_screenshort_setting:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mMainActivity.startScreenshort = true;
                    mMainActivity.contentObserver = ScreenshortUtils.start(getActivity());
                }
                break;
            // Retries the location request with the interval and callback that were stored in
            // Constants before permission was asked.
            case Constants.permission_location:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location((Integer) Constants.object, Constants.js_callback);
                }
                break;
            // Other request codes belong to the browser, for example its own file chooser flow.
            default:
                if (isLocalWebview()) {
                    localBrowser.activityResult.run(requestCode, resultCode, data);
                } else {
                    x5Browser.activityResult.run(requestCode, resultCode, data);
                }
        }
    }


    /**
     * Kept so that onUploadClick can dismiss the chooser it opened.
     */
    private FileUploadDialog dialog;

    private void uploadImageOk(Uri[] results) {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().uploadImage(results);
        } else {
            x5Browser.getX5BrowserChromeClient().uploadImage(results);
        }
    }

    private void uploadCance() {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().cancelUpload();
        } else {
            x5Browser.getX5BrowserChromeClient().cancelUpload();
        }
    }

    /**
     * Without network, ends the refresh at once with a toast. Otherwise it marks the load as a
     * pull refresh, so pageStartedListener skips the loading dialog, and reloads.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            if (isLocalWebview()) {
                if (localBrowser != null) {
                    localBrowser.reload();
                }
            } else {
                if (x5Browser != null) {
                    x5Browser.reload();
                }
            }
        }
    }

    /**
     * A click loads the item's URL. A reselect first restores a changed mainUrl; otherwise event
     * "1" reloads, and event "2" returns to the browser's original URL when the current page
     * differs from it.
     */
    @Override
    public void onTabReselect(LayoutItem item, boolean isClick) {
        if (isLocalWebview() ? localBrowser != null : x5Browser != null) {
            String currentUrl;
            if (isLocalWebview()) {
                currentUrl = localBrowser.getUrl();
            } else {
                currentUrl = x5Browser.getUrl();
            }
            if (isClick) {
                loadUrl(item.getUrl());
            } else {
                // A non-empty mainUrl means the tab's home was replaced; it is cleared and the
                // configured URL is loaded instead, skipping the reselect event.
                if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getMainUrl())) { // 判断主页地址是否已被修改
                    url = mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl();
                    mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).setMainUrl("");
                    loadUrl(url);
                    return;
                }
                switch (item.getBottomItemClickEvent()) {
                    case "1":
                        if (isLocalWebview()) {
                            localBrowser.reload();
                        } else {
                            x5Browser.reload();
                        }
                        break;
                    // Marking this as a pull refresh stops the loading dialog from showing while
                    // the tab returns to its start page.
                    case "2":
                        if (isLocalWebview()) {
                            if (!TextUtils.isEmpty(currentUrl) && !localBrowser.getmOriginalUrl().equals(currentUrl)) {
                                isPullRefreshAction = true;
                                localBrowser.loadUrl(localBrowser.getmOriginalUrl());
                            }
                        } else {
                            if (!TextUtils.isEmpty(currentUrl) && !x5Browser.getmOriginalUrl().equals(currentUrl)) {
                                isPullRefreshAction = true;
                                x5Browser.loadUrl(x5Browser.getmOriginalUrl());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Handles the error layout's reload button and the two nav buttons. The buttons run whatever
     * function code control() or a script last stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case R.id.ivOpenLeft:
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                getFunction(rightBtnFunction);
                break;
        }
    }

    private ActionMenuPopuWindow popuWindow;

    /**
     * Menu item id 100 shares the page and 200 starts the QR scanner; the popup is dismissed after
     * any item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            case 100:
                getShare();
                break;
            case 200:
                OverrideUrlUtils.qrcoderWithCallback(getContext(), mAppConfig.qrCallback);
                break;
        }
        popuWindow.dismiss();
    }

    /**
     * Runs control() before answering, so nav state is refreshed whenever the host checks for back
     * navigation. Returns false when the browser is not yet built.
     */
    public boolean canGoback() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                control();
                return localBrowser.canGoBack();
            }
        } else {
            if (x5Browser != null) {
                control();
                return x5Browser.canGoBack();
            }
        }
        return false;
    }


    /**
     * "2" forces landscape and "1" portrait; any value, including others, is saved under
     * js_orientation.
     */
    @Override
    public void onCreenOrientation(String orientation) {
        if ("2".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
        }
        if ("1".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }
        SPUtils.put(context, "js_orientation", orientation);
    }

    private List<ResolveInfo> browserList;

    /**
     * With no appoint_browser set, shows a chooser dialog. Otherwise codes "1" to "3" name fixed
     * packages and "0" uses the first installed browser, each reporting a toast when the package
     * is missing.
     */
    @Override
    public void onAwakeOtherBrowser(final String url) {
        String browswer = mAppConfig.appoint_browser;
        if (TextUtils.isEmpty(browswer)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            // setUrl runs from the browser's message queue, so it happens after show has been
            // called. An empty url falls back to the page currently shown.
            if (isLocalWebview()) {
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(localBrowser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(x5Browser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });

            }
            browserListDialog.show(getFragmentManager(), "browserListDialog");
            return;
        }
        switch (browswer) {
            case "1":
                if (Utils.isAvilible(context, "com.UCMobile")) {
                    openUrl("com.UCMobile", url);
                } else {
                    Utils.showToast(context, "您没有安装UC浏览器");
                }
                break;
            case "2":
                if (Utils.isAvilible(context, "com.tencent.mtt")) {
                    openUrl("com.tencent.mtt", url);
                } else {
                    Utils.showToast(context, "您没有安装QQ浏览器");
                }
                break;
            case "3":
                if (Utils.isAvilible(context, "com.android.chrome")) {
                    openUrl("com.android.chrome", url);
                } else {
                    Utils.showToast(context, "您没有安装谷歌浏览器");
                }
                break;
            // Takes only the first entry from Utils.allBrowser and checks that its package is
            // installed before opening.
            case "0":
                browserList = Utils.allBrowser(context);
                if (browserList.size() > 0 && Utils.isAvilible(context, browserList.get(0).activityInfo.packageName)) {
                    openUrl(browserList.get(0).activityInfo.packageName, url);
                } else {
                    Utils.showToast(context, "您的手机没有安装浏览器");
                }
                break;
        }
    }

    /**
     * Opens the URL in the given package through an explicit VIEW intent. Posting with no delay
     * moves the work to the handler's queue.
     */
    private void openUrl(final String packageName, final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // An empty url means the page currently in the active browser.
                String newUrl = url;
                if (TextUtils.isEmpty(url)) {
                    if (isLocalWebview()) {
                        newUrl = localBrowser.getUrl();
                    } else {
                        newUrl = x5Browser.getUrl();
                    }
                }
                intent.setData(Uri.parse(newUrl));
                // The package's launcher activity class becomes the intent's target, so the VIEW
                // request goes to that component instead of the system chooser.
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                ComponentName componentName = launchIntent.resolveActivity(pm);
                String className = componentName.getClassName();
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }, 0);

    }

    /**
     * Values a script asked to keep (isLong "1"); empty means no script value is kept. control()
     * reads them to reapply refresh, bars, alpha and nav buttons on each page.
     */
    private String IS_LONG_REFRESH = "";
    private String IS_LONG_BOTTOM = "";
    private String IS_LONG_NAVIGATE = "";
    private String IS_LONG_NAV_ALPHA = "";
    private String IS_LONG_TAB_ALPHA = "";
    private String IS_LONG_LEFT_BUTTON_FUNCTION = "";
    private String IS_LONG_LEFT_BUTTON_IMG = "";
    private String IS_LONG_RIGHT_BUTTON_FUNCTION = "";
    private String IS_LONG_RIGHT_BUTTON_IMG = "";

    /**
     * Ignored while a swipe has hidden the bars or the nav bar is not in use. Flag "0" hides, any
     * other non-empty flag shows, and an empty flag toggles by current visibility; jsNavCallGone
     * records the result.
     */
    @Override
    public void controlNavigatorLayout(final String flag, String isLong) {

        if (!((MainActivity) getActivity()).touchHide && mAppConfig.isNav && ((MainActivity) getActivity()).mNavigateLayout != null) {
            if (isLong.equals("1")) {
                IS_LONG_NAVIGATE = flag;
            }
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Height, not visibility, decides the hide and show branches because the
                    // animations change the height. A hide is animated only when the bar is taller
                    // than 0, and a show only when it is not.
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("0")) { // 隐藏导航栏
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                AnimatorUtils.viewHide(((MainActivity) getActivity()).mNavigateLayout, mRootView, Utils.dip2px(getContext(), 45));
                            }
                            mMainActivity.jsNavCallGone = true;
                        } else {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                AnimatorUtils.viewShow(((MainActivity) getActivity()).mNavigateLayout, Utils.dip2px(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            }
                        }

                    } else {
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            AnimatorUtils.viewShow(((MainActivity) getActivity()).mNavigateLayout, Utils.dip2px(getContext(), 45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                            mMainActivity.jsNavCallGone = true;
                        }
                    }

                }
            });

        }

    }


    /**
     * Stores a kept flag, then clears touchHide so a later swipe starts from the shown state
     * before MainActivity applies the flag.
     */
    @Override
    public void controlBottomTabLayout(boolean jscallback, String flag, String isLong) {
        if ("1".equals(isLong)) {
            IS_LONG_BOTTOM = flag;
        }
        if (mAppConfig.isBottomMenu) {
            mMainActivity.touchHide = false;
            mMainActivity.controlBottomTabLayout(true, flag, true);
        }
    }


    /**
     * Opens on "1" and closes on "0" only when the side menu is enabled; other values do nothing.
     */
    @Override
    public void controlLeftMenuLayout(final String state) {
        if (mAppConfig.isLeftMenu) { // 是否开启了侧边栏
            if ("1".equals(state)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(state)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    /**
     * Function codes that onClick passes to getFunction; set by control() from config or by the
     * nav menu methods from script.
     */
    private String leftBtnFunction;  // 默认左边导航功能
    private String rightBtnFunction; // 默认右边导航功能

    /**
     * The operator must be all digits: "3" is accepted, while "" or "a1" only hides the button
     * through handler message 1. An accepted call shows the button through message 0 and stores
     * the function.
     */
    @Override
    public void controlNavLeftMenu(String operator, final String imageUrl, String isLong) {
        if (!TextUtils.isEmpty(operator) && Pattern.matches("^\\d+$", operator)) {
            handler.sendEmptyMessage(0);
            if (!TextUtils.isEmpty(isLong) && isLong.equals("1")) {
                IS_LONG_LEFT_BUTTON_FUNCTION = operator;
                IS_LONG_LEFT_BUTTON_IMG = imageUrl;
            }
            ((MainActivity) getActivity()).dynamicLeftNavigation = operator;
            leftBtnFunction = operator;
            // The icon registered for this operator in navLRIcons is the placeholder shown while
            // Glide loads imageUrl, center-cropped, into the button.
            final int id = mAppConfig.navLRIcons.get(operator);
            ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imageUrl)
                            .apply(RequestOptions.centerCropTransform().placeholder(id))
                            .into(((MainActivity) getActivity()).mLeftMenu);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same rules as the left menu, using handler message 3 to show and 2 to hide the share button.
     */
    @Override
    public void controlNavRightMenu(String operator, final String imageUrl, String isLong) {
        if (!TextUtils.isEmpty(operator) && Pattern.matches("^\\d+$", operator)) {
            handler.sendEmptyMessage(3);
            if (!TextUtils.isEmpty(isLong) && isLong.equals("1")) {
                IS_LONG_RIGHT_BUTTON_FUNCTION = operator;
                IS_LONG_RIGHT_BUTTON_IMG = imageUrl;
            }
            ((MainActivity) getActivity()).dynamicRightNavigation = operator;
            rightBtnFunction = operator;
            final int id = mAppConfig.navLRIcons.get(operator);
            ((MainActivity) getActivity()).share.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imageUrl)
                            .apply(RequestOptions.centerCropTransform().placeholder(id))
                            .into(((MainActivity) getActivity()).share);
                }
            });
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private FingerprintIdentify mFingerprintIdentify;

    @Override
    public void onFingerprint(final String callback) {
        initFingerprint(callback);
    }

    /**
     * Reloads the current page rather than navigating back in history.
     */
    @Override
    public void onHistoryBack() {
        if (isLocalWebview()) {
            localBrowser.reload();
        } else {
            x5Browser.reload();
        }
    }

    /**
     * Parses the color, then rebuilds it with only red, green and blue, so the alpha is dropped.
     * Example: "#80FF0000" becomes opaque rgb(255, 0, 0). The color is also saved as mNavColor; a
     * parse failure is only printed.
     */
    @Override
    public void onSetStateBarColor(final String color) {
        try {
            final int parseColor = Color.parseColor(color);
            final int red = Color.red(parseColor);
            final int green = Color.green(parseColor);
            final int blue = Color.blue(parseColor);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(Color.rgb(red, green, blue));
                    mAppConfig.mNavColor = Color.rgb(red, green, blue);
                    if (mAppConfig.isNav) {
                        ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig.mNavColor);
                    }
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An unparseable color returns without changes. Otherwise every tab view gets the color on the
     * handler's queue, but only once the tab host has at least one child.
     */
    @Override
    public void onTabBarColor(String color) {
        int parsedColor;
        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final int tabColor = parsedColor;
        if (mMainActivity.mTabHost.getChildCount() >= 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                        mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(tabColor);
                    }
                }
            }, 0);

        }
    }


    /**
     * State "1" shows the status bar area and "0" hides it; both branches resize the activity's
     * barHeight spacer and change window flags. Other values do nothing.
     */
    @Override
    public void onHideState(final String state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(state)) {
                    // 小于等于4.4
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        // On KitKat and earlier, the spacer is sized by SystemBarHelper, and only
                        // once while isBarHeightVisiable is false.
                        View barHeight = ((MainActivity) getActivity()).barHeight;
                        SystemBarHelper.setHeightAndPadding(getContext(), barHeight);
                    } else {
                        // On newer releases the spacer becomes twice the status bar height. It is
                        // made visible only when the nav bar alpha is below 1; at alpha 1 only the
                        // height is set.
                        try {
                            // 导航栏透明且小于1.0时
                            if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                barHeight.setLayoutParams(layoutParams);
                                ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                            } else if (Float.parseFloat(mAppConfig.navBarAlphaStr) == 1f) {
                                View barHeight = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                barHeight.setLayoutParams(layoutParams);
                            }

                            // When both bars are see-through, the second spacer gets the same
                            // double height.
                            if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1f && Float.parseFloat(mAppConfig.tabBarAlphaStr) < 1f) {
                                View bar2 = mMainActivity.findViewById(R.id.barHeight2);
                                ViewGroup.LayoutParams layoutParams = bar2.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                bar2.setLayoutParams(layoutParams);
                            }

                            // An opaque nav bar uses layout-behind flags; otherwise only the
                            // window fullscreen flag is cleared.
                            if (Float.parseFloat(mAppConfig.navBarAlphaStr) == 1f) {
                                mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            } else {
                                mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Shrinks the spacer to one status bar height and enters fullscreen: immersive
                // sticky flags for an opaque nav bar, the window flag otherwise.
                if ("0".equals(state)) {

                    ((MainActivity) getActivity()).isBarHeightVisiable = false;

                    View barHeight = ((MainActivity) getActivity()).barHeight;
                    ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
                    layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                    barHeight.setLayoutParams(layoutParams);
                    // 隐藏状态栏
                    if (Float.parseFloat(mAppConfig.navBarAlphaStr) == 1f) {
                        //设置当前窗体为全屏显示
                        mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else {
                        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // barHeight2 receives the very LayoutParams object set on barHeight, so both
                    // spacers share one height. Otherwise a see-through nav bar hides the spacer
                    // but keeps its space (INVISIBLE).
                    if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1f && Float.parseFloat(mAppConfig.tabBarAlphaStr) < 1f) {
                        View bar2 = mMainActivity.findViewById(R.id.barHeight2);
                        bar2.setLayoutParams(layoutParams);
                    } else {
                        if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1f) {
                            ((MainActivity) getActivity()).barHeight.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * "1" enables pull refresh and "0" disables it; other flags are stored if kept but change
     * nothing. control() replays a kept flag on every page start.
     */
    @Override
    public void onJsRefreshEnable(final String flag, final String isLong) {
        if ("1".equals(isLong)) {
            IS_LONG_REFRESH = flag;
        }
        if ("1".equals(flag)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(flag)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * Opens the viewer at the tapped image's position in listimg, or at 0 when the URL is not in
     * the list.
     */
    @Override
    public void onImageClick(String imageUrl) {
        int index = 0;
        if (mAppConfig.getListimg().indexOf(imageUrl) > -1) {
            index = mAppConfig.getListimg().indexOf(imageUrl);
        }
        showWebImage(mAppConfig.getListimg(), null, index, 1);
    }


    /**
     * Sets the title on the main thread; an empty color keeps the current color, and a bad one is
     * only printed.
     */
    @Override
    public void onJsTitleName(final String name, final String color) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).title.setText(name);
                if (!TextUtils.isEmpty(color)) {
                    try {
                        ((MainActivity) getActivity()).title.setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * alpha must be an integer string, the drawable alpha range being 0 to 255. The parse happens
     * inside the posted runnable, so a bad value fails there and not in this call.
     */
    @Override
    public void onJsNavBarAlpha(final String alpha, final String isLong) {
        if (isLong.equals("1")) {
            IS_LONG_NAV_ALPHA = alpha;
        }
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The divider line is hidden when the configured nav alpha is below 1, whatever
                // alpha the script passed.
                mMainActivity.mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
                try {
                    if (Float.parseFloat(mAppConfig.navBarAlphaStr) < 1f) {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.GONE);
                    } else {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Unlike the nav version, the kept value is stored inside the posted runnable. One tab view
     * per configured bottom item gets the alpha.
     */
    @Override
    public void onJsTabbarAlpha(final String alpha, final String isLong) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isLong.equals("1")) {
                    IS_LONG_TAB_ALPHA = alpha;
                }
                for (int i = 0; i < mAppConfig.layoutConfig.getBottomConfig().getItems().size(); i++) {
                    ((MainActivity) getActivity()).mTabHost.getTabWidget().getChildTabViewAt(i).getBackground().setAlpha(Integer.parseInt(alpha));
                }
            }
        });

    }

    /**
     * "2" lets the drawer be swiped; any other value locks it closed.
     */
    @Override
    public void onSetDrawerLayout(final String isClose) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isClose.equals("2")) {
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });
    }


    /**
     * Only when isLongClick is false does it handle images, image links and plain links, returning
     * true to consume the press. Every other case returns false so the browser handles it.
     */
    @Override
    public boolean onLongClick(View v) {

        if (!mAppConfig.isLongClick) {
            if (isLocalWebview()) {
                WebView.HitTestResult localBrowserHitTestResult = localBrowser.getHitTestResult();
                int type = localBrowserHitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    showWindow(type, localBrowserHitTestResult.getExtra(), null);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 获取链接地址
                    Message message = handler.obtainMessage();
                    // An image link's href arrives later: requestFocusNodeHref fills this
                    // message's data with url and src and sends it to the handler, whose case 6
                    // opens the sheet.
                    message.what = 6;
                    localBrowser.requestFocusNodeHref(message);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    showWindow(type, null, localBrowserHitTestResult.getExtra());
                    return true;
                }

            } else {
                // The X5 result type is compared with the platform WebView constants, and its
                // extra holds the image or link URL.
                com.tencent.smtt.sdk.WebView.HitTestResult htr = x5Browser.getHitTestResult();
                int type = htr.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    showWindow(type, htr.getExtra(), null);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 获取链接地址
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    x5Browser.requestFocusNodeHref(message);
                    return true;
                } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    showWindow(type, null, htr.getExtra());
                    return true;
                }
            }

        }
        return false;

    }


    /**
     * Runs string commands posted through EventBus. Each command is checked separately, so a
     * string runs every branch it matches.
     */
    @MainThread
    public void onEventMainThread(String str) {
        if (str.equals("x5Ok")) {
            Toast.makeText(getContext(), "x5Ok", Toast.LENGTH_SHORT).show();
        }
        // clearCache, goForward, goBack and reload act on the active browser; forward and back
        // move only when history allows it.
        if (str.equals("clearCache")) { // 清除webview缓存。
            ViewGroup webview;
            if (isLocalWebview()) {
                webview = localBrowser;
            } else {
                webview = x5Browser;
            }
            OverrideUrlUtils.cleanCache(context, webview);
        }
        if (str.equals("qrzxing") && !Utils.filter()) {
            OverrideUrlUtils.qrcoderWithCallback(context, mAppConfig.qrCallback);
        }
        if (str.equals("share") && !Utils.filter()) {
            getShare();
        }

        if (str.equals("goForward")) { // 前进
            if (isLocalWebview()) {
                if (localBrowser.canGoForward()) {
                    localBrowser.goForward();
                }
            } else {
                if (x5Browser.canGoForward()) {
                    x5Browser.goForward();
                }
            }


        }
        if (str.equals("goBack")) { // 后退
            if (isLocalWebview()) {
                if (localBrowser.canGoBack()) {
                    localBrowser.goBack();
                }
            } else {
                if (x5Browser.canGoBack()) {
                    x5Browser.goBack();
                }
            }
        }
        if (str.equals("reload")) { // 刷新
            if (isLocalWebview()) {
                localBrowser.reload();
            } else {
                x5Browser.reload();
            }
        }
        // Any string starting with http is treated as a URL to load, and the side menu is closed
        // first.
        if (str.startsWith("http")) {
            mMainActivity.closeLeftMenu();
            if (isLocalWebview()) {
                localBrowser.loadUrl(str);
            } else {
                x5Browser.loadUrl(str);
            }
        }

        // Share results go to the page only when a share callback name is stored, with "0" for
        // failure and "1" for success.
        if (str.equals("shareLose") && !TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
            String callbackFunction = JavaScriptUtils.geneciCallbackFunction(OverrideUrlUtils.qqShareCB, "0");
            JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), callbackFunction);
        }
        if (str.equals("shareSuccess") && !TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
            String callbackFunction = JavaScriptUtils.geneciCallbackFunction(OverrideUrlUtils.qqShareCB, "1");
            JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), callbackFunction);
        }
        // After the splash or guide finishes, the loading dialog is shown only for the first load
        // and only with progressType "1".
        if (str.equals("splashOk1")) {
            if (isFirstLoad) {
                if (loadingView != null && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                    loadingView.show();
                }
            }
        } else if (str.equals("splashOk2")) {

        } else if (str.equals("guideOk1")) {
            if (isFirstLoad) {
                if (loadingView != null && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {
                    loadingView.show();
                }
            }
        }
        // Both single and multiple upload requests open the same chooser; the multi-select choice
        // is read from the chrome client later in onUploadClick.
        if ("upload_file_multiple".equals(str) || "upload_file_single".equals(str)) {
            dialog = new FileUploadDialog(getContext());
            dialog.show(this);
        }
    }

    private BottomSheetDialog bottomSheetDialog;

    /**
     * Builds a long-press sheet for the given hit type. Returns early, leaving the sheet unshown,
     * when every option for that type is turned off, then hides each disabled option.
     */
    private void showWindow(int type, final String imgUrl, final String url) {
        bottomSheetDialog = new BottomSheetDialog(context);
        View bottomView = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(bottomView);

        // A plain image needs save, copy image URL or QR enabled to show anything.
        if (type == WebView.HitTestResult.IMAGE_TYPE) { // 图片长按
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.isQRCode) {
                return;
            }
            if (!mAppConfig.isQRCode) {
                bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        // An image link shows the link section as well, so any of the five options keeps the
        // sheet.
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) { // 带有图片的链接
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.longClickCopyUrl && !mAppConfig.isBrowser && !mAppConfig.isQRCode) {
                return;
            }
            bottomView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            if (!mAppConfig.isQRCode) {
                bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        // A plain link shows only the link section and hides the image section (type1).
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) { // 无图片的链接地址
            if (!mAppConfig.longClickCopyUrl && !mAppConfig.isBrowser) {
                return;
            }
            bottomView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.type1).setVisibility(View.GONE);
        }

        if (!mAppConfig.longClickCopyImageUrl) {
            bottomView.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.longClickCopyUrl) {
            bottomView.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.isBrowser) {
            bottomView.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }
        if (!mAppConfig.longClickSaveImage) {
            bottomView.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }
        // A single listener holds both URLs, and each button dispatches on its id.
        BottomSheetItemClick sheetItemClick = new BottomSheetItemClick(url, imgUrl);
        bottomView.findViewById(R.id.cancel).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.copyImageUrl).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.copyUrl).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.openBrowser).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.saveImage).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.qrCode).setOnClickListener(sheetItemClick);
        // Forces the sheet fully expanded so all visible options show without dragging.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }

    }

    /**
     * Shares the page with the given title, content and image only when all three are present; any
     * missing value falls back to getShare.
     */
    @Override
    public void onWebShareInfo(final String title, final String content, final String imageUrl) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(imageUrl)) {
                    String targetUrl;
                    if (isLocalWebview()) {
                        targetUrl = localBrowser.getUrl();
                    } else {
                        targetUrl = x5Browser.getUrl();
                    }
                    ShareItem shareItem = new ShareItem(title, content, imageUrl, targetUrl, "");
                    OverrideUrlUtils.share(context, shareItem, 0);
                } else {
                    getShare();
                }
            }
        });
    }

    /**
     * Runs the chosen long-press action using the link URL and image URL captured when the sheet
     * was built.
     */
    class BottomSheetItemClick implements View.OnClickListener {
        String url;
        String imgUrl;

        public BottomSheetItemClick(String url, String imgUrl) {
            this.url = url;
            this.imgUrl = imgUrl;
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveImage:
                    // Disabled options show a toast and return without dismissing the sheet.
                    if (!mAppConfig.longClickSaveImage) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Saving needs storage permission. DownPicUtil reports the saved path, which
                    // is sent to the handler with obj set, so MyHandler's media-library branch
                    // handles it.
                    if (PermissionUtils.permissionStorageHandle(getActivity(), true, Constants.permission_storage_request_web_long_click, Constants.permission_storage_web_long_click_setting)) {
                        DownPicUtil.downPic(context, imgUrl, new DownPicUtil.DownFinishListener() {
                            @Override
                            public void getDownPath(String path) {
                                Utils.showToast(context, "图片路径：" + path);
                                Message msg = Message.obtain();
                                msg.obj = path;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onDownPath(List<String> filesPath) {

                            }
                        });
                    }
                    break;
                case R.id.qrCode:
                    if (PermissionUtils.permissionStorageHandle(getActivity(), true, Constants.permission_storage_request_qrcode_long_click, Constants.permission_storage_qrcode_long_click_setting)) {
                        QRCodeComponent.image(getActivity(), imgUrl);
                    }
                    break;
                case R.id.copyImageUrl:
                    if (!mAppConfig.longClickCopyImageUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Utils.clipboardManager(context, imgUrl);
                    break;
                case R.id.openBrowser:
                    if (!mAppConfig.isBrowser) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Opens the link with a generic VIEW intent, letting the system choose the
                    // app.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    break;
                case R.id.copyUrl:
                    if (!mAppConfig.longClickCopyUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Utils.clipboardManager(context, url);
                    break;
            }
            // Reached only after a handled option, including cancel, which has no case of its own.
            bottomSheetDialog.dismiss();
        }
    }

    private CustomDialog qrDialog;

    /**
     * Delivers results from push, QR and sharing components back to the page as script callbacks.
     * It is registered only between onCreateView and onDestroyView.
     */
    class WebFragmentBroadcastReceiver extends BroadcastReceiver {
        public static final String jpush_tag = "com.com.jsyh.pushlibrary.jpush.setTag";
        public static final String mi_push_tag = "com.telvolio.webapp.activity.MainActivity.Mi";
        public static final String qrcode_image = "com.dorviria.zxing.utils.LongClickImage";
        public static final String weibo_share_callback = "weibo_share_callback";
        public static final String weibo_login_callback = "weibo_login_callback";
        public static final String hw_push_callback = "hw_push_callback";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action is tested separately; for each one the extras are turned into a script
            // call on the active browser.
            if (jpush_tag.equals(action)) {
                String callback = intent.getStringExtra("callback");
                String result = intent.getStringExtra("result");
                PushComponent.setJPushTagResult(context, getBrowser(), callback, result);
            }
            if (mi_push_tag.equals(action)) { // 小米推送标签设置回调
                String code = intent.getStringExtra("code");
                JavaScriptUtils.postJsInWebView(context, getBrowser(), JavaScriptUtils.geneciCallbackFunction(Constants.js_callback, code));
            }
            if (qrcode_image.equals(action)) {
                String result = intent.getStringExtra("result");
                codeResult(result);
            }
            // A code of 1 becomes 0, while any other value passes through; a missing extra is -1.
            // Example: 1 sends "0" and 2 sends "2", and only when a share callback name is stored.
            if (weibo_share_callback.equals(action)) { // 微博分享回调
                int code = intent.getIntExtra("code", -1);
                switch (code) {
                    case 1:
                        code = 0;
                        break;
                }
                if (!TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
                    String js = JavaScriptUtils.geneciCallbackFunction(OverrideUrlUtils.qqShareCB, "" + code);
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), js);
                }
            }
            // Takes token, uid and refreshToken from the extras bundle and passes them to
            // WeiboComponent.
            if (weibo_login_callback.equals(action)) {// 微博登录回调
                Bundle extra = intent.getExtras();
                String token = extra.getString("token");
                String uid = extra.getString("uid");
                String refreshToken = extra.getString("refreshToken");
                WeiboComponent.handleLoginResult(context, uid, token, refreshToken);
            }
            if (hw_push_callback.equals(action)) {
                String token = intent.getStringExtra("token");
                String js = JavaScriptUtils.geneciCallbackFunction(Constants.js_callback, token);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), js);
            }
        }

    }

    /**
     * Runs a nav-button function code: "0" share, "1" QR, "2" about, "3" clear cache, "4" open
     * elsewhere, "5" forward, "6" back, "7" reload, "8" quit, "9" side menu, "11" configured
     * script. Other codes do nothing.
     */
    public void getFunction(String functionFlag) {
        switch (functionFlag) {
            case "0": // 分享
                // Reads the first BSLimg, BSLTitle and BSLContent elements from the page. When all
                // exist they go to onWebShareInfo, otherwise empty strings do, which makes
                // onWebShareInfo fall back to getShare.
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), ("javascript:(!" +
                        "function(){" +
                        "var imageUrlClass = document.getElementsByClassName('BSLimg')[0];" +
                        "var titleClass = document.getElementsByClassName('BSLTitle')[0];" +
                        "var contentClass = document.getElementsByClassName('BSLContent')[0];" +
                        "if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){" +
                        "   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);" +
                        "   }else{" +
                        "javascript:window.webToNavite.onWebShareInfo('','','')" +
                        "}" +
                        "}())"));
                break;
            case "1": // 二维码
                OverrideUrlUtils.qrcoderWithCallback(getContext(), mAppConfig.qrCallback);
                break;
            case "2": // 关于
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case "3": // 清理缓存
                ViewGroup webview;
                if (isLocalWebview()) {
                    webview = localBrowser;
                } else {
                    webview = x5Browser;
                }
                OverrideUrlUtils.cleanCache(context, webview);
                break;
            case "4": // 打开切换浏览器弹窗
                String url;
                if (isLocalWebview()) {
                    url = localBrowser.getUrl();
                } else {
                    url = x5Browser.getUrl();
                }
                onAwakeOtherBrowser(url);
                break;
            case "5": // 前进
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();
                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();
                    }
                }
                break;
            case "6": // 后退
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();
                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();
                    }
                }
                break;
            case "7": // 刷新
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "8": // 退出
                mMainActivity.quit();
                break;
            case "9": // 侧边栏
                mMainActivity.openLeftMenu();
                break;
            // jsButtonMethod starting with tel:, sms or Mailto: is assigned to
            // window.location.href. Starting with BSL. or javascript:, it is wrapped in an
            // immediately invoked function. Anything else does nothing.
            case "11":
                if (!TextUtils.isEmpty(mAppConfig.jsButtonMethod)) {
                    if (mAppConfig.jsButtonMethod.startsWith("tel:") || mAppConfig.jsButtonMethod.startsWith("sms") || mAppConfig.jsButtonMethod.startsWith("Mailto:")) {
                        postJS("window.location.href = '" + mAppConfig.jsButtonMethod + "'");
                    } else {
                        if (mAppConfig.jsButtonMethod.startsWith("BSL.")) { // 固定方法 调用js的方法

                            postJS("javascript:(!function(){" + mAppConfig.jsButtonMethod + "}())");
                            break;
                        }

                        if (mAppConfig.jsButtonMethod.startsWith("javascript:")) {
                            postJS("javascript:(!function(){" + mAppConfig.jsButtonMethod + "}())");
                            break;
                        }

                        break;
                    }
                    break;
                }
                break;
        }
    }


    /**
     * Shares the current page's title and URL with the app logo. An empty configured description
     * is replaced by the page title.
     */
    private void getShare() {
        String title;
        String desc;
        String imageUrl;
        String pageUrl;
        String actionId;
        if (isLocalWebview()) {
            title = localBrowser.getTitle();
            desc = mAppConfig.description;
            pageUrl = localBrowser.getUrl();

        } else {
            title = x5Browser.getTitle();
            desc = mAppConfig.description;
            pageUrl = x5Browser.getUrl();
        }
        imageUrl = Utils.getLogoImage(context);
        actionId = "";
        if (TextUtils.isEmpty(desc)) {
            desc = title;
        }
        ShareItem shareItem = new ShareItem(title, desc, imageUrl, pageUrl, actionId);
        OverrideUrlUtils.share(context, shareItem, 0);
    }

    /**
     * Returns null when the active browser is not yet built.
     */
    public String getUrl() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.getUrl();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.getUrl();
            }
        }
        return null;
    }

    /**
     * Uses the X5 browser whenever it exists, without checking isLocalWebview(), and the local
     * browser otherwise.
     */
    public void postJS(String js) {
        if (x5Browser != null) {
            x5Browser.postJs(js);
        } else {
            localBrowser.postJs(js);
        }
    }

    /**
     * Accepts dotted identifiers only. "app.onFinger" and "$cb" match, while "1abc", "a.b()" and
     * "a..b" do not.
     */
    private static final Pattern CALLBACK_NAME_PATTERN = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

    private static boolean isCallbackName(String callback) {
        return callback != null && CALLBACK_NAME_PATTERN.matcher(callback).matches();
    }

    /**
     * Cancels any running scan, then drops calls whose callback is not a plain name. Results reach
     * the page as callback("1") on success and callback("0") on failure, exception or no
     * fingerprint support.
     */
    private void initFingerprint(final String callback) {
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        if (!isCallbackName(callback)) {
            return;
        }
        // Library exceptions are logged and reported to the page as "0", through the browser post
        // methods.
        mFingerprintIdentify = new FingerprintIdentify(getActivity(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                Log.e("tag", "Exception：" + exception.getLocalizedMessage());
                String js = "javascript:" + callback + "(\"0\")";

                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }
        });
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            String js = "javascript:" + callback + "(\"0\")";
            if (isLocalWebview()) {
                localBrowserPost(js);
            } else {
                x5BrowserPost(js);
            }
        } else {
            Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
            // Allows three attempts, shows the remaining count after each mismatch, and reports
            // "0" once onFailed fires.
            mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                @Override
                public void onSucceed() {
                    String js = "javascript:" + callback + "(\"1\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    Toast.makeText(context, "还可以尝试" + availableTimes + "次", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailed() {
                    String js = "javascript:" + callback + "(\"0\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }
            });
        }
    }


    /**
     * Handles runtime permission answers; an empty grant array is treated as denied. Screenshot
     * and location work resume only when the first permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.permission_storage_request_screenshort:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMainActivity.startScreenshort = true;
                    mMainActivity.contentObserver = ScreenshortUtils.start(getActivity());
                }
                break;
            case Constants.permission_location_request:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    location((Integer) Constants.object, Constants.js_callback);
                }
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment; receives button visibility
     * messages, the href messages for image links, and saved image paths.
     */
    Handler handler = new MyHandler();

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without obj are commands by what. A message with obj is always a saved
            // image path from BottomSheetItemClick, whatever its what value.
            if (msg.obj == null) {
                switch (msg.what) {
                    case 0:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        }
                        break;
                    // The data bundle was filled by requestFocusNodeHref with the link url and
                    // image src.
                    case 6: // 决定是否显示图片的长按手势
                        String url = (String) msg.getData().get("url");
                        String src = (String) msg.getData().get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, src, url);
                        break;
                }
            } else {
                // 保存下载的图片到相册并通知媒体库扫描
                String picFile = (String) msg.obj;
                // Uses the part after the last slash as the image name; a path with no slash uses
                // the whole string.
                String[] split = picFile.split("/");
                String fileName = split[split.length - 1];
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), picFile, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile)));
            }
        }
    }

    /**
     * Runs structured EventBus commands: image viewer, screenshot on or off, screenshot delivery,
     * and location start or cancel.
     */
    @MainThread
    public void onEventMainThread(EventBusMessage msg) {
        L.e("index:" + index + " , url:" + getUrl());
        if (msg != null && !TextUtils.isEmpty(msg.action)) {
            switch (msg.action) {
                case "showImages":
                    showWebImage(msg.getArgs(), (ArrayList) msg.getObject(), 0, msg.value);
                    break;
                // value 1 turns screenshots on unless an observer is already running, and saves
                // the callback name first. value 0 turns them off and clears the callback.
                case "screenshort": // 开启或者关闭截屏
                    if (msg.value == 1) {
                        if (mMainActivity.startScreenshort && mMainActivity.contentObserver != null) {
                            break;
                        }
                        ScreenshortUtils.js_callback = (String) msg.getObject();
                        if (PermissionUtils.permissionStorageHandle(this, false, Constants.permission_storage_request_screenshort, Constants.permission_storage_screenshort_setting)) {
                            mMainActivity.startScreenshort = true;
                            mMainActivity.contentObserver = ScreenshortUtils.start(getActivity());
                        }
                    } else if (msg.value == 0) {
                        mMainActivity.startScreenshort = false;
                        if (mMainActivity.contentObserver != null) {
                            ScreenshortUtils.js_callback = null;
                            ScreenshortUtils.stop(getContext().getContentResolver(), mMainActivity.contentObserver);
                        }
                    }
                    break;
                // Sends the screenshot path to the stored callback; nothing is sent after
                // screenshots were turned off.
                case "screenshort_send": // 截屏内容 传输到js
                    if (ScreenshortUtils.js_callback != null) {
                        String path = (String) msg.getObject();
                        String callbackFunction = JavaScriptUtils.geneciCallbackFunction(ScreenshortUtils.js_callback, path);
                        JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), callbackFunction);
                    }
                    break;
                // When permission is still missing, interval and callback are stored in Constants
                // so the permission handlers can retry location later.
                case "get_location":
                    if (PermissionUtils.permissionLocationHandler(this, Constants.permission_location_request, Constants.permission_location)) {
                        location(msg.value, (String) msg.getObject());
                    } else {
                        Constants.js_callback = (String) msg.getObject();
                        Constants.object = msg.value;
                    }

                    break;
                // Stops updates only when both a listener and the manager exist.
                case "get_location_cancel":
                    if (locationListener != null) {
                        if (mLocationManager != null) {
                            mLocationManager.removeUpdates(locationListener);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Requests updates every time seconds, replacing any earlier listener so only one reports.
     * Example: 5 gives a 5000 ms interval, while 0 gives one result followed by removal. Stores
     * its arguments in Constants for retries.
     */
    private void location(int time, String callback) {
        Constants.js_callback = callback;
        Constants.object = time;
        TencentLocationRequest request = TencentLocationRequest.create().setInterval(time * 1000).setRequestLevel(3);
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        locationListener = new MyTencentLocationListener(callback, time);
        mLocationManager.requestLocationUpdates(request, locationListener);
    }

    /**
     * Reports each fix to its own callback name and interval, so a replaced listener keeps its own
     * values.
     */
    class MyTencentLocationListener implements TencentLocationListener {

        String callback;
        int time;

        public MyTencentLocationListener(String callback, int time) {
            this.callback = callback;
            this.time = time;
        }

        /**
         * On error 0 it builds a JSON map of Latitude and Longitude strings, for example
         * {"Latitude":"22.5","Longitude":"113.9"}, and passes it as a single-quoted argument to
         * callback. Non-zero errors are only logged.
         */
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            if (error == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("Latitude", tencentLocation.getLatitude() + "");
                map.put("Longitude", tencentLocation.getLongitude() + "");
                String locationJson = new Gson().toJson(map);
                if (isCallbackName(callback)) {
                    String js = "javascript:" + callback + "('" + locationJson + "')";
                    JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), js);
                }
                // An interval of 0 or less means a single reading, so updates stop after the first
                // fix.
                if (time <= 0) {
                    mLocationManager.removeUpdates(locationListener);
                }
            } else {
                L.e("定位失败");
            }

        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {
        }
    }

    /**
     * Opens ViewPagerActivity with the image list, optional titles, start index and orientation,
     * all packed in one bundle under the "bundle" extra.
     */
    private void showWebImage(List<String> images, List<String> titles, int index, int orientation) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_image", (ArrayList<String>) images);
        if (titles != null) {
            bundle.putStringArrayList("image_titles", (ArrayList<String>) titles);
        }
        bundle.putString("orientation", "" + orientation);
        bundle.putInt("index", index);
        intent.putExtra("bundle", bundle);
        intent.setClass(context, ViewPagerActivity.class);
        context.startActivity(intent);
    }

    //----------------网页加载缓慢监听--start-----------
    private CustomDialog customDialog = null;

    /**
     * Seconds since start(), counted by LoadThread and compared with loadingTime_70 and
     * loadingTime_100.
     */
    private volatile int timer = 0;
    private LinearLayout errorLayout;
    private volatile int loadProgress = 0;
    private int defautl_time = 20;
    /**
     * The running watchdog. Replacing or clearing it makes the old thread's loop end, because each
     * thread runs only while this field refers to itself.
     */
    private volatile LoadThread thread;
    private int webProgressPer = 0; // 进度条 百分比
    private ProgressBar webProgress;  // 进度条

    /**
     * LoadThread posts here instead of touching views from its own thread.
     */
    private LoadHandler mLoadhandler = new LoadHandler();

    public class LoadThread extends Thread {
        @Override
        public void run() {
            // Checks progress once per second. At 100 it stops quietly. Below 70 past
            // loadingTime_70, or below 100 past loadingTime_100, it stops and posts message 1.
            // Example: limits 20 and 20 with progress stuck at 50 give the dialog after about 20
            // seconds.
            Thread thisThread = Thread.currentThread();
            super.run();
            // LoadThread相等就下一步,如果不相等就return;
            while (thread == thisThread) {
                if (loadProgress == 100) {           // 加载完毕
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {   // 70加载设置时间之内  够了
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {   // 100的加载在设置时间内完成  没达到完成状态
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                // timer still increments once after a stop, then the loop exits on its next check
                // because thread is null.
                try {
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 计时 置为零 回归到null的位置
    private void TimingStop() {
        // Clearing thread ends the running LoadThread at its next check, and start() resets timer
        // again for the next page.
        timer = 0;
        thread = null;
    }

    /**
     * webError is set by page errors and read and cleared by the local ready handler. webLoadOk
     * limits script injection to once per page.
     */
    boolean webError = false;
    boolean webLoadOk = false;

    /**
     * Message 1 shows the load-failure dialog, whose confirm button reloads the active browser. It
     * also posts CheckUpdate on the first load.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            if (isLocalWebview()) {
                                localBrowser.reload();
                            } else {
                                x5Browser.reload();
                            }
                        }
                    });
                    customDialog.show("数据加载失败", "取消", "重新加载");
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        isFirstLoad = false;
                    }
                    break;
            }
        }
    }

    /**
     * Resets progress and the counter, then starts a new watchdog; assigning thread ends any
     * previous one.
     */
    private void start() {
        loadProgress = 0; // 上一页的进度不算
        timer = 0;
        thread = new LoadThread();
        thread.start();
    }

    //----------------网页加载缓慢监听--end-----------

    private void codeResult(String result) {
        // A null result shows a failure toast. Results starting with http load in the active
        // browser. Without isPay, any other text is shown in a dialog.
        if (result == null) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
        } else {
            // 1,判断是否链接
            if (result.startsWith("http")) {
                // Loads the scanned link in the active browser, replacing the current page.
                if (isLocalWebview()) {
                    localBrowser.loadUrl(result);
                } else {
                    x5Browser.loadUrl(result);
                }
                // 2,支付功能
            } else {
                if (mAppConfig.isPay) {
                    if (result.contains("alipay://")) {
                    } else if (result.contains("https://wx.tenpay.com/")) {
                    } else if (result.contains("weixin://")) {
                    }
                    // 3,弹窗 提示业务逻辑处理
                } else {
                    // Shows the scanned text itself as the dialog message, and the confirm button
                    // only hides the dialog.
                    qrDialog = new CustomDialog(getContext(), result, "取消", "确定", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            qrDialog.hide();
                        }
                    });
                    qrDialog.show();
                }
            }
        }
    }
}

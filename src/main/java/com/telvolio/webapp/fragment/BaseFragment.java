/*
 * Base for fragments that sets up shared state when attached: the context, the AppConfig singleton
 * and a title-less dialog holding a spinner. Once the activity is created it calls initTitle() and
 * then initData(), so subclasses can rely on those fields in both. The initView methods are
 * abstract and are never called here.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.Utils;

public abstract class BaseFragment extends Fragment implements WebViewJavaScripteCallback, View.OnClickListener {
    protected Context context;
    protected AppConfig mAppConfig;
    protected View mRootView;
    protected Dialog loadingView;//加载对话框，progressType为"1"时显示
    protected NavMenuConfig mNavMenuConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mAppConfig = AppConfig.getInstance(context);
        // A new loading dialog is built on every attach, tied to the context being attached.
        loadingView = new Dialog(context);
        loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView.setContentView(new ProgressBar(context));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initData();
    }

    /**
     * Empty by default; when overridden, it runs before initData().
     */
    protected void initTitle() {
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initView(View view);

    @Override
    public void onClick(View v) {
    }

    /**
     * Uses the context stored in onAttach, so it needs the fragment to have been attached.
     */
    public boolean isLocalWebview() {
        return Utils.isLocalWebview(context);
    }
}

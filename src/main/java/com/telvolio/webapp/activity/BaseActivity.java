/*
 * Common base for the app's pages. onCreate stores the context and the AppConfig singleton,
 * registers the page with ScreenManager, applies the saved "js_orientation" preference and then
 * calls the subclass's initView. By the time initView runs, mcontext and mAppConfig are already
 * set. onDestroy removes the page from ScreenManager, pairing the push done in onCreate.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected AppConfig mAppConfig;
    protected Context mcontext;
    protected Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        mAppConfig = AppConfig.getInstance(this);
        ScreenManager.getScreenManager().pushActivity(this);
        //页面设置过的横竖屏在退出应用前一直有效
        String orientation = (String) SPUtils.get(this, "js_orientation", "");
        // "1" locks portrait and "2" locks landscape; any other value, including the empty
        // default, leaves the orientation as it was.
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        initView();
    }

    public abstract void initView();

    @Override
    protected void onDestroy() {
        ScreenManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }
}

/*
 * Shows the app's icon, label and version. initView fills the views from ApplicationInfo and the
 * about_version format string, and the only click handled is the back view, which closes the page.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.utils.Utils;

/**
 * 关于页面：应用图标、名称、版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back).setOnClickListener(this);
        ApplicationInfo info = getApplicationInfo();
        ((ImageView) findViewById(R.id.about_icon)).setImageDrawable(info.loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.about_name)).setText(info.loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
                Utils.longVersionName(this), Utils.longVersionCode(this)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_back) {
            finish();
        }
    }
}

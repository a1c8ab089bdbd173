/*
 * Checks that the manifest's launcher is MainActivity and that starting it through AppTest's start
 * shows three tabs with the settings' titles. The header must show the first tab's title, and the
 * web view must have loaded the first tab's page.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheTabsOfTheSettingsAndTheFirstTabsPage() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        start();

        TabWidget tabs = main.mTabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        // These are the titles from the bottom settings, in tab order.
        String[] names = {"首页", "发现", "更多"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText());
        }
        assertEquals("首页", main.title.getText());
        assertEquals("https://www.example.com/", web().getLastLoadedUrl());
    }
}

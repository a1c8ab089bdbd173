/*
 * Starts the manifest's launcher activity under Robolectric and reports what it shows. After setup
 * and an idle main looper, the window's decor view is drawn into a bitmap and saved as a PNG.
 * Native graphics mode is what lets that bitmap hold real pixels. Each tab is then printed with
 * its title and either the page it loads or a menu marker. Tabs with a URL are selected in turn,
 * so the run ends on the last of them.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric plays the host. Starts the manifest's launcher activity with the shipped
 * settings, lets the main looper settle, prints what the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named here, so the cast below
        // fails with a ClassCastException if the launcher is not MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what setup posted to the main looper, so text and layout are final before they are
        // read.
        ShadowLooper.idleMainLooper();

        View decor = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("launcher : " + launcher.getName());
        System.out.println("title    : " + main.title.getText());
        TabWidget tabs = main.mTabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = tabs.getChildTabViewAt(i).findViewById(R.id.tab_title);
            // Tab i is read against bottom item i, so the tabs must follow the configured items
            // one for one and in order.
            String url = AppConfig.getInstance(main).layoutConfig.getBottomConfig().getItems().get(i).getUrl();
            if (url != null) {
                main.mTabHost.setCurrentTab(i);
                ShadowLooper.idleMainLooper();
                // Replaces the configured URL with the one the web fragment reports once the tab
                // is current.
                url = main.getWebFragment().getUrl();
            }
            System.out.println("tab " + i + "    : " + name.getText() + (url == null ? " (menu)" : " -> " + url));
        }
        System.out.println("screen   : " + png.getAbsolutePath());
    }
}

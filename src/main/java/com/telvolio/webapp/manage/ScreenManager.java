/*
 * Lazily created singleton that keeps a list of live activities so that all of them can be
 * finished at once.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的栈，退出应用时一并关闭
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final List<Activity> activityStack = new ArrayList<>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void popActivity(Activity activity) {
        // Removal matches by equals; an activity that was never pushed is ignored.
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Iterating over a copy lets the list change during the loop; activities that are already
        // finishing are skipped.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared afterwards, dropping references even to activities that have not yet
        // been destroyed.
        activityStack.clear();
    }
}

/*
 * Bottom navigation that ties each tab to a fragment shown in a separate container; setup must run
 * before tabs are added, and addTab records the fragment class and arguments under the tab's tag.
 * The host registers itself as its own TabHost listener, so every selection passes through
 * onTabChanged. That builds one transaction in doTabChanged, which detaches the last fragment and
 * adds or reattaches the new one, then forwards the tag to the caller's listener. Fragment work
 * runs only while the view is attached to a window, and onAttachedToWindow picks up the fragments
 * the FragmentManager already holds.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航：每个tab对应一个fragment（以tab的tag为fragment的tag），首次选中时创建，
 * 之后切换只attach/detach，页面得以保留；fragment容器可在TabHost之外
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final List<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    /**
     * The caller's listener: the overridden setter stores it here instead of replacing this host
     * as the TabHost's listener.
     */
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is attached now; doTabChanged compares against it so reselecting the
     * same tab does nothing.
     */
    private TabInfo mLastTab;
    private boolean mAttached;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public MyFragmentTabHost(Context context) {
        this(context, null);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass setter directly, because this class's override only records the
        // outer listener.
        super.setOnTabChangedListener(this);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
        TabWidget widget = getTabWidget();
        // Robolectric的TabHost替身把指示器加在TabHost自身上，这里移回TabWidget
        if (widget.getTabCount() < mTabs.size()) {
            // The indicator is taken to be the host's last child, the one addTab(tabSpec) just
            // appended; width 0 with weight 1 shares the widget's width equally among the tabs.
            View indicator = getChildAt(getChildCount() - 1);
            removeView(indicator);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            widget.addView(indicator);
        }
    }

    @Override
    public void setCurrentTab(int index) {
        View tab = getTabWidget().getChildTabViewAt(index);
        // A tab that is already current and shown as selected is skipped, so no change event is
        // raised again; a missing tab view falls through to the superclass.
        if (index == getCurrentTab() && tab != null && tab.isSelected()) return;
        super.setCurrentTab(index);
        // 选中状态同步到TabWidget（Robolectric的替身不做这一步）
        if (tab != null) getTabWidget().setCurrentTab(index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        // 找回已存在的fragment（如重建后），非当前tab的先分离
        for (TabInfo tab : mTabs) {
            // Lookup by tag finds fragments the FragmentManager kept, for example after the
            // activity is recreated; a fragment that is already detached keeps its reference and
            // is reattached when its tab is selected.
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    mLastTab = tab;
                } else {
                    if (ft == null) ft = mFragmentManager.beginTransaction();
                    ft.detach(tab.fragment);
                }
            }
        }
        mAttached = true;
        // The detaches and the current tab's add or attach share one transaction, committed at
        // once; if the current tab's fragment was found attached, it is already mLastTab and
        // nothing is added.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // A change before attachment leaves fragments alone; onAttachedToWindow later applies
        // whatever tab is current by then.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) ft.commitNowAllowingStateLoss();
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Returns ft unchanged when the tag matches no tab or names the current one. Switching from
     * tab A to tab B the first time detaches A's fragment, instantiates B's class with its args
     * and adds it to the container under B's tag; switching back to A only reattaches A's
     * fragment.
     */
    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            // There is no break, so if two tabs share a tag the last one wins.
            if (tab.tag.equals(tag)) newTab = tab;
        }
        if (newTab == null || mLastTab == newTab) return ft;
        if (ft == null) ft = mFragmentManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            // The tag given here is what findFragmentByTag matches when the host is attached
            // again.
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        return ft;
    }
}

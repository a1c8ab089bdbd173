package com.telvolio.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvolio.webapp.browser.listeners.NetChangeListeners;

/**
 * 网络变化广播，把当前网络类型告诉监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetChangeListeners listeners;

    public void setListeners(NetChangeListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listeners != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            listeners.onNetType(NetUtil.getNetworkName(context));
        }
    }
}

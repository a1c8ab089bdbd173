/*
 * Callback invoked with the reselected tab's LayoutItem and a load flag.
 */
package com.telvolio.webapp.fragment;

import com.telvolio.webapp.uiconfig.LayoutItem;

public interface OnTabReselectListener {

    void onTabReselect(LayoutItem layoutItem, boolean load);

}

// Stand-in for SmartRefreshLayout 1.x (not served by any registry): called members only; the pull-to-refresh
// itself is done by the support library's SwipeRefreshLayout.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}

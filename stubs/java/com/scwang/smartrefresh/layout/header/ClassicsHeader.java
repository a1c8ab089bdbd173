// Stand-in for SmartRefreshLayout 1.x (not served by any registry): called members only; the pull-to-refresh
// itself is done by the support library's SwipeRefreshLayout.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/** The refresh header; SwipeRefreshLayout draws the spinner, so the header only carries its colour to it. */
public class ClassicsHeader extends View {

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here the colour only reaches the parent spinner; the real ClassicsHeader uses it for its own
     * background.
     */
    public ClassicsHeader setPrimaryColor(int color) {
        if (getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getParent()).setProgressBackgroundColorSchemeColor(color);
        }
        return this;
    }
}

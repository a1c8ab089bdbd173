/*
 * A DrawerLayout that accepts any measure mode from its parent by turning both specs into EXACTLY
 * at the size the parent passed, before DrawerLayout measures.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 侧边栏容器：DrawerLayout要求精确尺寸，这里把父布局给的尺寸转为EXACTLY
 */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is kept and only the mode forced; when the parent passes UNSPECIFIED, whatever
        // size it carries becomes exact.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}

package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 顶部栏、底部栏按高度收起与展开的动画
 */
public class AnimatorUtils {
    private static final long DURATION = 300;

    /**
     * 把bar的高度从height收到0，结束后GONE；root随之重新布局
     */
    public static void viewHide(final View bar, final View root, int height) {
        ValueAnimator animator = animate(bar, root, height, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 等高度0的这次布局完成（getHeight()为0）后再GONE
                bar.post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * 把bar的高度从0展开到height
     */
    public static void viewShow(View bar, int height) {
        bar.setVisibility(View.VISIBLE);
        animate(bar, null, 0, height).start();
    }

    private static ValueAnimator animate(final View bar, final View root, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = bar.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                bar.setLayoutParams(lp);
                if (root != null) root.requestLayout();
            }
        });
        return animator;
    }
}

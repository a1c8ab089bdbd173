/*
 * An ImageView that, while its flag is set (the default), clips its drawing to the largest circle
 * centred in the view, and otherwise draws as a plain ImageView; the setter redraws at once.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像：setCircleImageView(true)时裁成圆形显示，否则按原样（方形）显示
 */
public class CircleImageView extends ImageView {
    private boolean circle = true;
    /**
     * One path reused for every draw; it is reset each time, so a resized view gets a fresh
     * circle.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleImageView(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle) {
            clip.reset();
            // Radius is half the shorter side, so a 100×60 view gets a circle of radius 30 centred
            // at (50, 30), not an ellipse.
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}

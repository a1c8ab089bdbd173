/*
 * Builds state-dependent colors and drawables for widgets, where the pressed, selected and checked
 * states share one value and every other state falls back to a default. Color lists, mipmap-based
 * drawables and plain-color drawables are built at once. Drawables from remote images are filled
 * in later by Glide loads, and the image-based generatorDrawableState chooses between the mipmap
 * and Glide paths from the icon strings.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 选择器生成工具类
 */

public class SelectorUtils {

    /**
     * 生成ColorStateList对象 第一项对应pressed，第二项对应selected，第三项对应checked，第四项保持默认状态
     *
     * @param defaultValue 默认颜色
     * @param pressValue   按下颜色
     */
    @CheckResult
    public static ColorStateList createColorStateList(int defaultValue, int pressValue) {
        // ColorStateList takes the first state set that matches, so the empty set must come last;
        // a checked item that is pressed still gets pressValue, and an idle item gets
        // defaultValue.
        int[] colors = new int[]{pressValue, pressValue, pressValue, defaultValue};

        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{android.R.attr.state_checked};
        states[3] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * 生成ColorStateList对象 第一项对应pressed，第二项对应selected，第三项对应checked，第四项保持默认状态
     *
     * @param defaultColor 默认颜色值
     * @param pressColor   按下后颜色值，为空时使用默认颜色值
     */
    @CheckResult
    public static ColorStateList createColorStateList(@NonNull String defaultColor, String pressColor) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // an unparseable string.
        int defaultValue = Color.parseColor(defaultColor);
        // With pressColor null or empty both states get the default, so ("#FF0000", null) is red
        // in every state.
        int pressValue = TextUtils.isEmpty(pressColor) ? defaultValue : Color.parseColor(pressColor);
        return createColorStateList(defaultValue, pressValue);
    }


    /**
     * 用Glide异步加载图片生成StateListDrawable，依次添加checked、pressed、selected和默认状态
     */
    @CheckResult
    public static StateListDrawable createSelector(Context context, String srcNormal, String srcPress) {
        // Returned at once with no states. Each state is added only when its Glide load completes,
        // in whatever order the loads finish, so the default state excludes the other three
        // instead of relying on being added last.
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // Bounds are fixed at a 30dp square so the drawable has a size before any image has
        // loaded.
        stateListDrawable.setBounds(0, 0, Utils.dip2px(context, 30), Utils.dip2px(context, 30));
        // The checked, pressed and selected states each load srcPress in a separate request, and
        // srcNormal is used only for the default state.
        Glide.with(context).load(srcPress).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, resource);
                // Invalidating asks any view already showing this drawable to redraw with the
                // newly added state.
                stateListDrawable.invalidateSelf();
            }
        });
        Glide.with(context).load(srcPress).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, resource);
                stateListDrawable.invalidateSelf();
            }
        });

        Glide.with(context).load(srcPress).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, resource);
                stateListDrawable.invalidateSelf();
            }
        });

        Glide.with(context).load(srcNormal).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Negative attributes require a state to be absent, so this entry matches only
                // when none of the three states is set.
                stateListDrawable.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_pressed, -android.R.attr.state_selected}, resource);
                stateListDrawable.invalidateSelf();
            }
        });


        return stateListDrawable;
    }

    /**
     * 生成图片按钮的StateListDrawable，checked、pressed、selected对应选中图标，其余保持默认图标
     *
     * @param norIcon     默认图标
     * @param checkedIcon 选中图标
     */
    public static StateListDrawable generatorDrawableState(Context context, String norIcon, String checkedIcon) {
        StateListDrawable stateListDrawable;
        // Both names are treated as mipmap resource names only when neither contains "http"; if
        // either one does, both go through the Glide path.
        if (!norIcon.contains("http") && !checkedIcon.contains("http")) {
            stateListDrawable = new StateListDrawable();
            Drawable defDrawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, norIcon));
            Drawable checkDrawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, checkedIcon));
            // When either drawable comes back null, null is returned instead of a partly filled
            // selector.
            if (defDrawable == null || checkDrawable == null) {
                return null;
            }
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, checkDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, checkDrawable);
            // The empty state set matches any state, so it is added last, after the three entries
            // for the chosen icon.
            stateListDrawable.addState(new int[]{}, defDrawable);
        } else {
            stateListDrawable = createSelector(context, norIcon, checkedIcon);
        }

        return stateListDrawable;
    }

    /**
     * 生成纯色的StateListDrawable，checked、pressed、selected对应选中颜色，其余保持默认颜色
     */
    @CheckResult
    public static StateListDrawable generatorDrawableState(int norColor, int checkedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable norDrawable = new ColorDrawable();
        norDrawable.setColor(norColor);
        ColorDrawable checkedDrawable = new ColorDrawable();
        checkedDrawable.setColor(checkedColor);
        // First match wins here too, so the catch-all default color entry is added after the three
        // checked-color entries.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
        stateListDrawable.addState(new int[]{}, norDrawable);
        return stateListDrawable;
    }
}

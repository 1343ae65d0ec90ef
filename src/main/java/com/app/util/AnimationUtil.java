/*
 * Builds fresh 250 ms vertical slide animations, measured in the view's own height.
 */
package com.app.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in and slide-out of a bottom sheet.
 */
public class AnimationUtil {
    public static Animation getShowAnimation() {
        // Starts one full own height below its place (y factor 1) and ends at its laid-out
        // position (0).
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(250);
        return animation;
    }

    public static Animation getHideAnimation() {
        // Moves from its place down by one own height. No fill-after is set, so the view jumps
        // back when the animation ends unless the caller hides it.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(250);
        return animation;
    }
}

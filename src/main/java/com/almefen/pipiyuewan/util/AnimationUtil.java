/*
 * Property animators on a view: scale X/Y, translation X/Y and alpha through the given values.
 */
package com.almefen.pipiyuewan.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Each method only builds the animator; the caller sets duration and starts it. The values are
 * keyframes, e.g. (1f, 1.2f, 1f) on scaleX widens the view by a fifth and back.
 */
public class AnimationUtil {

    public static ObjectAnimator getScaleXAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "scaleX", values);
    }

    public static ObjectAnimator getScaleYAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "scaleY", values);
    }

    public static ObjectAnimator getTranslateXAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "translationX", values);
    }

    public static ObjectAnimator getTranslateYAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "translationY", values);
    }

    /**
     * Alpha runs from 0, transparent, to 1, opaque.
     */
    public static ObjectAnimator getAlphaAnimation(View view, float... values) {
        return ObjectAnimator.ofFloat(view, "alpha", values);
    }
}

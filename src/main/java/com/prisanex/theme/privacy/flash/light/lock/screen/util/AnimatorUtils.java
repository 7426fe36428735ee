/*
 * Forwards a target and its property holders to ObjectAnimator.ofPropertyValuesHolder and returns
 * the animator unstarted; the caller configures and starts it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

public class AnimatorUtils {

    public static Animator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }
}

package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Swipe hint shown over a detail pager: the arrow slides sideways a few times. The host shows it
 * and fades it out on the first drag.
 */
public class GuideArrowView extends ImageView {

    private ObjectAnimator animator;

    public GuideArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startGuideAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0f, -40 * getResources().getDisplayMetrics().density);
            animator.setDuration(800);
            animator.setRepeatCount(3);
            animator.setRepeatMode(ValueAnimator.RESTART);
        }
        animator.start();
    }
}

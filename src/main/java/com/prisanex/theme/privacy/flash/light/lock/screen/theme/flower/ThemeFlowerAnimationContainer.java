/*
 * Animates the flower theme between its full and packed forms by moving the inherited clock and
 * weather views. Packing shrinks the clock's top padding, scales the clock down and slides the
 * weather view left, each over 500 ms; unpacking plays the reverse after a delay. Both handlers
 * use timeShower and weatherView directly, so the layout must supply both ids.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.flower;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer2;

public class ThemeFlowerAnimationContainer extends ThemeContainer2 {

    public ThemeFlowerAnimationContainer(Context context) {
        super(context);
    }

    public ThemeFlowerAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();

        // Top padding runs from 100 dp down to 60 dp, in pixels; the listener writes each animated
        // value back, which pulls the clock's contents upward.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtils.dpToPx(getContext(), 100.0F), DensityUtils.dpToPx(getContext(), 60.0F));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0);
            }
        });
        valueAnimator.setDuration(500);

        // Slides the weather view 20 dp to the left, easing out toward the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(weatherView, "translationX", new float[]{0, -DensityUtils.dpToPx(getContext(), 20.0F)});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, animator);
        animatorSet.start();

        // A top-left pivot makes the 0.8 scale shrink toward that corner, so the clock keeps its
        // top and left edges in place.
        timeShower.setPivotX(0.0f);
        timeShower.setPivotY(0.0f);
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(timeShower,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f)
        );
        scale.setDuration(500);
        // It is started outside the set, but with the same 500 ms duration it runs alongside the
        // padding and slide animations.
        scale.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtils.dpToPx(getContext(), 60.0F), DensityUtils.dpToPx(getContext(), 100.0F));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0);
            }
        });
        valueAnimator.setDuration(500);

        final ObjectAnimator animator = ObjectAnimator.ofFloat(weatherView, "translationX", new float[]{-DensityUtils.dpToPx(getContext(), 20.0F), 0});
        animator.setDuration(500);

        timeShower.setPivotX(0.0f);
        timeShower.setPivotY(0.0f);
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(timeShower,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f)
        );
        scale.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, animator, scale);
        // The 600 ms delay is longer than the 500 ms pack animations, so an unpack issued right
        // after packing starts only once they are over. It then restores 100 dp padding, zero
        // offset and full scale.
        animatorSet.setStartDelay(600);
        animatorSet.start();
    }
}

/*
 * Animates a theme container's clock, date and weather views as the theme is packed and unpacked.
 * The container starts hidden. Packing shows it and, after a delay, slides the clock and weather
 * rows up into place while fading them in. Unpacking slides them down, fades them out and hides
 * the container when its set ends. The last unpack set is kept so a later pack can cancel it, and
 * two piecewise-quadratic interpolators give an overshoot on the way in and a backward dip on the
 * way out.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.packed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer2;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class ThemePackedAnimationContainer extends ThemeContainer2 {

    /**
     * Timing unit in milliseconds; every delay and duration below is a multiple of it. At 40 the
     * pack sequence is a 600 ms set delay plus up to 920 ms of child animation.
     */
    private int stepDuration = 40;
    /**
     * Most recent unpack set, held so onThemePacked can stop it; null until the first unpack.
     */
    private AnimatorSet unpackAnim;

    public ThemePackedAnimationContainer(Context context) {
        super(context);
    }

    public ThemePackedAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Stays hidden until onThemePacked shows it; the unpack set's end listener returns it to
        // this state.
        setVisibility(GONE);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();

        // An unpack set still running is cancelled first, so its end does not hide this view.
        if (unpackAnim != null) {
            unpackAnim.cancel();
        }
        setVisibility(VISIBLE);
        // Weather and date start transparent because weatherFadeIn only begins 600 +
        // 240 ms after packing.
        weatherView.setAlpha(0f);
        timeShower.dateView.setAlpha(0f);

        // Clock digits start 42 dp below rest and rise over 800 ms. The overshoot interpolator
        // peaks at 1.2, so they pass 8.4 dp above rest before settling at 0.
        ValueAnimator clockRise = ValueAnimator.ofFloat(DensityUtils.dpToPx(getContext(), 42f),0);
        clockRise.setDuration(stepDuration * 20);
        clockRise.setInterpolator(new EaseOutOvershootInterpolator());
        // Hour, minute, meridiem and colon views get the same offset so the clock moves as one
        // block.
        clockRise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setTranslationY(value);
                timeShower.minuteView.setTranslationY(value);
                timeShower.meridiemView.setTranslationY(value);
                timeShower.colonView.setTranslationY(value);
            }
        });

        ValueAnimator clockFadeIn = ValueAnimator.ofFloat(0f, 1f);
        // The fade runs from 160 to 400 ms in the set, so the digits are opaque well before they
        // stop rising.
        clockFadeIn.setStartDelay(stepDuration * 4);
        clockFadeIn.setDuration(stepDuration * 6);
        clockFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setAlpha(value);
                timeShower.minuteView.setAlpha(value);
                timeShower.meridiemView.setAlpha(value);
                timeShower.colonView.setAlpha(value);
            }
        });

        // Weather and date share one offset starting 37 dp down. It begins 80 ms after the clock
        // and ends at 920 ms, the last child of the pack set to finish.
        ValueAnimator weatherRise = ValueAnimator.ofFloat(DensityUtils.dpToPx(getContext(), 37f),0);
        weatherRise.setStartDelay(stepDuration * 2);
        weatherRise.setDuration(stepDuration * 21);
        weatherRise.setInterpolator(new EaseOutOvershootInterpolator());
        weatherRise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setTranslationY((float) animation.getAnimatedValue());
                timeShower.dateView.setTranslationY((float) animation.getAnimatedValue());
            }
        });

        ValueAnimator weatherFadeIn = ValueAnimator.ofFloat(0f, 1f);
        weatherFadeIn.setStartDelay(stepDuration * 6);
        weatherFadeIn.setDuration(stepDuration * 6);
        weatherFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setAlpha((float) animation.getAnimatedValue());
                timeShower.dateView.setAlpha((float) animation.getAnimatedValue());
            }
        });

        AnimatorSet packAnim = new AnimatorSet();
        packAnim.playTogether(clockRise, clockFadeIn, weatherRise, weatherFadeIn);
        // The set delay postpones every child, so each child's own start delay counts from 600 ms
        // after packing.
        packAnim.setStartDelay(stepDuration * 15);
        packAnim.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        // Weather and date sink 30 dp and fade out together from 0 to 440 ms. The clock fades from
        // 240 ms and drops 34 dp from 360 ms, both ending at 520 ms, when the set finishes.
        ValueAnimator weatherSink = ValueAnimator.ofFloat(0f,DensityUtils.dpToPx(getContext(), 30f));
        weatherSink.setDuration(stepDuration * 11);
        weatherSink.setInterpolator(new EaseInBackInterpolator());
        weatherSink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setTranslationY((float) animation.getAnimatedValue());
                timeShower.dateView.setTranslationY((float) animation.getAnimatedValue());
            }
        });

        ValueAnimator weatherFadeOut = ValueAnimator.ofFloat(1f, 0f);
        weatherFadeOut.setDuration(stepDuration * 11);
        weatherFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setAlpha((float) animation.getAnimatedValue());
                timeShower.dateView.setAlpha((float) animation.getAnimatedValue());
            }
        });

        ValueAnimator clockDrop = ValueAnimator.ofFloat(0f,DensityUtils.dpToPx(getContext(), 34f));
        clockDrop.setStartDelay(stepDuration * 9);
        clockDrop.setInterpolator(new EaseInBackInterpolator());
        clockDrop.setDuration(stepDuration * 4);
        clockDrop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setTranslationY(value);
                timeShower.minuteView.setTranslationY(value);
                timeShower.meridiemView.setTranslationY(value);
                timeShower.colonView.setTranslationY(value);
            }
        });

        ValueAnimator clockFadeOut = ValueAnimator.ofFloat(1f, 0f);
        clockFadeOut.setStartDelay(stepDuration * 6);
        clockFadeOut.setDuration(stepDuration * 7);
        clockFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setAlpha(value);
                timeShower.minuteView.setAlpha(value);
                timeShower.meridiemView.setAlpha(value);
                timeShower.colonView.setAlpha(value);
            }
        });

        AnimatorSet unpackSet = new AnimatorSet();
        unpackSet.playTogether(weatherSink, weatherFadeOut, clockDrop, clockFadeOut);
        unpackSet.start();
        unpackAnim = unpackSet;

        unpackSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding at the end restores the state from onFinishInflate, ready for the next
                // pack.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Ease-out with overshoot: 7.5·t² reaches 1.2 at t = 0.4. Then 0.5555556·(t − 1)² + 1 falls
     * from 1.2 back to exactly 1 at t = 1, so the halves meet and the motion overshoots by a
     * fifth.
     */
    public class EaseOutOvershootInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            if (t <= 0.4) {
                return 7.5F * t * t;
            } else {
                return 0.5555556F * (t - 1F) * (t - 1F) + 1.0F;
            }
        }
    }

    /**
     * Ease-in with a backward dip: −0.625·v² reaches −0.1 at v = 0.4, so views first move a tenth
     * the other way, e.g. 3.4 dp up for clockDrop's 34 dp. Then 3·(v − 0.4)² − 0.1 rises from that
     * same −0.1 at the join.
     */
    public class EaseInBackInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            if (value <= 0.4d) {
                return -0.625F * value * value;
            } else {
                return (float)(3F * (value - 0.4d) * (value - 0.4d) - 0.1d);
            }
        }
    }
}

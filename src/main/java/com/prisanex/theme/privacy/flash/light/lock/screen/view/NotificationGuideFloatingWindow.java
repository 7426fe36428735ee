/*
 * Wraps the base FloatingWindow show and hide with entry and exit animations for a guide panel and
 * a dimming cover. On a first show it waits for the next layout pass, then slides the panel up
 * from one panel height below while fading it in, and fades the cover to 40% opacity, all over 520
 * ms. On hide it plays the reverse and calls the base hide only after those 520 ms, through the
 * inherited handler. onFinishInflate must have run first, since both animations use the views it
 * looks up.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AnimatorUtils;

public class NotificationGuideFloatingWindow extends FloatingWindow {
    private View guideLayout;
    private View coverView;
    /**
     * Only compared with zero: a nonzero count turns the matching animation on.
     */
    private int showAnimationFrames = 10, hideAnimationFrames = 10;


    public NotificationGuideFloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = findViewById(R.id.layout_cover);
        guideLayout = findViewById(R.id.notification_guide_layout);
    }

    @Override
    public void show(long delay) {
        // When already showing, or with no show animation, control falls through to the plain base
        // show below.
        if (!showing && showAnimationFrames != 0) {
            super.show(delay);
            HSLog.e("GuideView startAnimation" + getHeight());

            // The panel height is only known after layout, so the animation waits for the next
            // global layout pass.
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so later layouts do not restart
                            // the animation; removeOnGlobalLayoutListener exists only from API 16,
                            // older devices use the deprecated name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            HSLog.e("GuideView startAnimation" + guideLayout.getHeight());

                            // Example: a 600 px panel starts 600 px below its resting place and
                            // fully transparent, then moves to 0 and alpha 1.
                            guideLayout.setTranslationY(guideLayout.getHeight());
                            guideLayout.setAlpha(0f);

                            Animator guideLayoutAnimator = AnimatorUtils.ofPropertyValuesHolder(guideLayout,
                                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0),
                                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
                            guideLayoutAnimator.setDuration(520);
                            guideLayoutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                            // The cover is made visible at alpha 0 so it fades in instead of
                            // appearing at once.
                            coverView.setAlpha(0f);
                            coverView.setVisibility(View.VISIBLE);

                            Animator coverAnimator = AnimatorUtils.ofPropertyValuesHolder(coverView,
                                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.4f));
                            coverAnimator.setDuration(520);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(guideLayoutAnimator, coverAnimator);
                            animatorSet.start();
                        }
                    });
        } else {
            super.show(delay);
        }
    }

    @Override
    public void hide() {
        if (showing) {
            if (hideAnimationFrames != 0) {
                Animator guideLayoutAnimator = AnimatorUtils.ofPropertyValuesHolder(guideLayout,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, guideLayout.getHeight()),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
                guideLayoutAnimator.setDuration(520);
                guideLayoutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                HSLog.e("GuideView startHide");

                Animator coverViewAnimator = AnimatorUtils.ofPropertyValuesHolder(coverView,
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
                coverViewAnimator.setDuration(520);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(guideLayoutAnimator, coverViewAnimator);
                animatorSet.start();

                // The delay matches the 520 ms animations, so the window is removed only after
                // they finish.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HSLog.e("GuideView startCloseAnimation");
                        NotificationGuideFloatingWindow.super.hide();
                    }
                }, 520);
            }
            return;
        }
        // When not showing, nothing is animated and the base hide runs directly.
        super.hide();
    }
}

/*
 * Base for one drawn layer of the weather background: it keeps a paint, the screen size and three
 * animators, and a three-value state decides which draw hook runs on each frame. start() runs the
 * repeating animator, pause() and stop() cancel all three, and only stop() asks the view to
 * redraw. Subclasses supply drawAnimated and may override the still and paused variants.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

/**
 * One layer of a weather page's background animation. draw() picks the hook by state: running
 * draws animated, paused draws the paused pose, stopped draws the still picture. The animator
 * repeats 0..1 while running; bobAnimator runs once, then rotateAnimator.
 */
public abstract class AnimLayer {

    private static final int STOPPED = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;

    protected WeatherAnimView animView;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Point screenSize = new Point();
    protected float layerAlpha = 1f;
    protected ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    protected ValueAnimator bobAnimator = ValueAnimator.ofFloat(0f, 1f);
    protected ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
    private int state = STOPPED;

    protected AnimLayer(WeatherAnimView view) {
        animView = view;
        screenSize.set(DensityUtils.getScreenWidth(view.getContext()), DensityUtils.getScreenHeight(view.getContext()));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // onAnimationEnd also runs after a cancel, so the flag keeps a canceled bob from chaining
        // into the rotation; the layer must also still be running.
        bobAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && state == RUNNING) {
                    rotateAnimator.start();
                }
            }
        });
    }

    public void start() {
        state = RUNNING;
        startAnimation();
    }

    protected void startAnimation() {
        // The check keeps a second start() from restarting the running animator from 0. Nothing in
        // this class starts bobAnimator.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        state = STOPPED;
        animator.cancel();
        bobAnimator.cancel();
        rotateAnimator.cancel();
        // Redrawing here lets the view show drawStatic at once; pause() requests no redraw, and
        // does nothing unless the layer is running.
        animView.invalidate();
    }

    public void pause() {
        if (state == RUNNING) {
            state = PAUSED;
            animator.cancel();
            bobAnimator.cancel();
            rotateAnimator.cancel();
        }
    }

    public void setAlpha(float alpha) {
        layerAlpha = alpha;
        // Paint alpha runs 0-255, so 0.5 becomes 128 after rounding 127.5.
        paint.setAlpha(Math.round(alpha * 255));
    }

    public void draw(Canvas canvas) {
        if (state == RUNNING) {
            drawAnimated(canvas);
        } else if (state == PAUSED) {
            drawPreview(canvas);
        } else {
            drawStatic(canvas);
        }
    }

    /**
     * Whether the page's scroll fades this layer.
     */
    public boolean isVerticalAlphaEnabled() {
        return true;
    }

    public abstract void drawAnimated(Canvas canvas);

    /**
     * By default every state falls through to drawAnimated, so a subclass that overrides only that
     * method draws the same in all states.
     */
    public void drawStatic(Canvas canvas) {
        drawAnimated(canvas);
    }

    public void drawPreview(Canvas canvas) {
        drawStatic(canvas);
    }
}

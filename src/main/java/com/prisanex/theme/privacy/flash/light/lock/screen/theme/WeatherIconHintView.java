/*
 * Draws a pulsing hint: a small white dot with a white ring around it that grows and fades, shown
 * only while the animator from start() runs. The animator's update listener stores progress and
 * requests a redraw, and onDraw reads progress together with the center fixed in onLayout. stop()
 * drops the animator and redraws, which leaves the view blank.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class WeatherIconHintView extends View {

    private PaintFlagsDrawFilter drawFilter;
    private int centerX;
    private int centerY;
    private int radius;
    private Paint circlePaint;
    private Paint ringPaint;
    private ValueAnimator animator;

    private float progress;

    public WeatherIconHintView(Context context) {
        super(context);
        circlePaint = new Paint();
        ringPaint = new Paint();
        // The radius is 3.3 dp, and the ring grows from this size to three times it.
        radius = DensityUtils.dpToPx(getContext(), 3.3F);
        progress = 0;
        initPaints();
    }

    public WeatherIconHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint = new Paint();
        ringPaint = new Paint();
        radius = DensityUtils.dpToPx(getContext(), 3.3F);
        progress = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An inflated instance configures its paints here; one built in code does so in its
        // constructor.
        initPaints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        if (animator != null && animator.isRunning()) {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            // Progress runs from 0 to 1. At 0.5 the ring has twice the dot's radius and alpha
            // round(0xCC × 0.5) = 102. At 1 it reaches full size and becomes fully transparent.
            ringPaint.setAlpha(Math.round(0xCC * (1 - progress)));
            canvas.drawCircle(centerX, centerY, radius * (1 + progress * 2), ringPaint);
        }
    }

    private void initPaints() {
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);

        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);

        // Applied to the canvas in onDraw to turn on anti-aliasing and bitmap filtering for
        // everything drawn there.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void start() {
        // A running animator is cancelled before it is replaced.
        if (animator != null) {
            animator.cancel();
        }
        createAnimator();
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            postInvalidate();
        }
    }

    private void createAnimator() {
        // One cycle lasts 800 ms and repeats until cancelled, and the cancels in stop() and
        // start() are the only way it ends.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // postInvalidate allows the redraw request from any thread.
                postInvalidate();
            }
        });
    }
}

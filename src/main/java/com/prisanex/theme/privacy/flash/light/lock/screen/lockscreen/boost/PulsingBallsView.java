/*
 * Draws up to five balls spaced across the width, each scaled by a triangle wave of one shared,
 * looping time value shifted by that ball's phase. onDraw draws nothing until setBallColor (or
 * setProgressColor) has created the paint and setupBalls has filled the phases. setBallParams
 * should also come first, since the height and the ball sizes depend on it. startAnimation loops
 * without end and redraws on every frame.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of balls that pulse from startSize to endSize one after another. The progress (0..100)
 * sets how many of them show.
 */
public class PulsingBallsView extends View {
    private static final int BALL_COUNT = 5;

    private int radius;
    private float startSize;
    private float endSize;
    /**
     * The default of 100 shows all five balls.
     */
    private int progress = 100;
    private Paint paint;
    private float[] phases;
    private float time;

    public PulsingBallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBallParams(int radius, float startSize, float endSize) {
        this.radius = radius;
        this.startSize = startSize;
        this.endSize = endSize;
    }

    public void setBallColor(int color) {
        setupPaint();
        paint.setColor(color);
    }

    public void setupPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /** Each ball starts its pulse a fifth of a cycle after the one before. */
    public void setupBalls() {
        phases = new float[BALL_COUNT];
        for (int i = 0; i < BALL_COUNT; i++) {
            phases[i] = (float) i / BALL_COUNT;
        }
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        // Each repeat restarts time at 0. Because onDraw wraps the value with % 1, time 0 and time
        // 1 give the same frame, so the loop shows no jump.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                time = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so the ball count in onDraw stays between 0 and 5.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        setBallColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the ball diameter, whatever the height spec says; the width follows
        // the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null || phases == null) {
            return;
        }
        // Rounds progress × 5 / 100 up: 0 gives no balls, 1 and 20 give 1, 21 gives 2, and 100
        // gives 5.
        int shown = (progress * BALL_COUNT + 99) / 100;
        for (int i = 0; i < shown; i++) {
            // The phase offset, wrapped with % 1, staggers the balls: time 0.9 with phase 0.4
            // gives t = 0.3.
            float t = (time + phases[i]) % 1f;
            // Triangle wave: the size rises from startSize at t = 0 to endSize at t = 0.5, then
            // falls back by t = 1. At t = 0.3 it is startSize + 0.6 × (endSize − startSize), and
            // the result scales the radius.
            float size = startSize + (endSize - startSize) * (t < 0.5f ? t * 2 : (1 - t) * 2);
            // The width is split into six equal gaps, so the balls sit at 1/6 … 5/6 of it even
            // when fewer of them show.
            canvas.drawCircle(getWidth() * (i + 1f) / (BALL_COUNT + 1), radius, radius * size, paint);
        }
    }
}

/*
 * Draws a filled circle centred in the view. Its radius grows from zero to half the shorter side
 * and shrinks back over 1.5 s. play updates the scale field on each frame and onDraw reads it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

/**
 * The boost animation: a dark hole opens in the middle and closes again, then the view asks to be
 * taken away with EVENT_HIDE_BLACK_HOLE.
 */
public class BlackHoleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale;

    public BlackHoleView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.black_hole));
    }

    public void play() {
        // Three keyframes, 0 → 1 → 0, so the hole is at full size at the midpoint, 750 ms in.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel, so the hide request is sent whenever the
                // run stops.
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_HIDE_BLACK_HOLE");
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side times scale; a 1080×1920 view at scale 0.5 gives 270
        // px. Until play runs, scale is 0 and the circle has no size.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f * scale, paint);
    }
}

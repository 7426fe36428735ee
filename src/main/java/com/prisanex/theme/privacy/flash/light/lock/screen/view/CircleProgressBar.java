/*
 * A View that draws a white arc clockwise from the top. Its sweep follows the clamped progress,
 * and the stroke is sized from the view on every draw.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring without a background; setProgress takes 0..100.
 */
public class CircleProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // The value is clamped, so 150 draws a full ring and -5 draws none. invalidate schedules
        // onDraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, e.g. 12 px on a 144 px view. The bounds are
        // inset by one stroke width, so the ring stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps progress * 3.6 degrees,
        // so 25 gives 90.
        canvas.drawArc(bounds, -90, progress * 360 / 100f, false, paint);
    }
}

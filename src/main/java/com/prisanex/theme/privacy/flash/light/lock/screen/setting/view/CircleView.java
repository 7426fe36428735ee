/*
 * Animates expanding dark rings on a black background, one step per draw. Each onDraw draws the
 * step for the frame counter, advances it and, while it is at most 50, posts an invalidate 40 ms
 * later, so the sequence runs once for about two seconds. Frames 0 to 22 draw rings moving
 * outward; from frame 3 a glow grows for eight frames and then holds at full size.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private int width, height, centerX, centerY;
    private Paint paint = new Paint();
    private int frame;
    private Handler handler = new Handler();

    public CircleView (Context context) {
        super(context);
        init();
    }

    public CircleView (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init () {
        setBackgroundColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0F);
        paint.setAntiAlias(true);
        paint.setDither(true);
        frame = 0;
    }

    @Override
    protected void onDraw (Canvas canvas) {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        if (frame >= 0 && frame <= 22) {
            drawRings(canvas, frame);
        }
        if (frame >= 3) {
            int glowFrame = frame - 3;
            if (glowFrame > 8) {
                glowFrame = 8;
            }
            drawGlow(canvas, glowFrame);
        }
        frame++;
        // Frames 0 to 50 are drawn; after that no redraw is posted and the last image stays.
        if (frame > 50) {
            return;
        }
        handler.postDelayed(new Runnable() {

            public void run () {
                invalidate();
            }

        }, 40);

    }

    /**
     * Quadratic ease-out: 0.5 maps to 0.75, so the motion starts fast and slows toward 1.
     */
    private float easeOut (float f) {
        return 1.0f - (1.0f - f) * (1.0f - f);
    }

    private void drawRings (Canvas canvas, int frame) {
        int radius = 130, span = 13;
        float f = (float) (22 - frame) / 22.0F;
        // max eases from 0 at frame 0 to centerY at frame 22; once it is within 130 px of centerY
        // nothing is drawn.
        int max = (int) ((float) centerY * easeOut(1.0f - f));
        int alpha = 255;
        if (max >= centerY - radius) {
            return;
        }
        // Thirteen rings 13 px apart starting at max, with alpha rising from 0 on the innermost to
        // about 235 on the outermost; rings inside 130 px are skipped but still advance max.
        for (int iter = 0; iter < 13; iter++) {
            float transparency = (13 - iter) * 1.0F / 13;
            alpha = (int) ((1.0F - transparency) * 255F);
            // In a view taller than wide, rings past centerX fade further, reaching zero as max
            // nears centerY.
            if (max > centerX) {
                alpha = (int) (Math.abs(1.0F - (float) (max - centerX) * 1.0F / (float) (centerY - centerX)) * (float) alpha);
            }
            paint.setColor(0xff323232);
            paint.setAlpha(alpha);
            if (max < radius) {
                max += span;
            } else {
                canvas.drawCircle(centerX, centerY, max, paint);
                max += span;
            }
        }

    }

    private void drawGlow (Canvas canvas, int frame) {
        int radius = 130, span = 13;
        // The glow's outer edge grows from 130 px toward centerX + 104 over glow frames 0 to 8.
        int max = (int) ((float) (centerX + 104 - radius) * easeOut((float) frame * 1.0F / 8F));
        int min = radius;
        int endSize = max + min;
        if (endSize > centerX + 104) {
            endSize = centerX + 104;
        }
        for (int i = min; i <= endSize; i += span) {
            int period = (endSize - i) / span;
            float alpha = 0F;
            int color = 0xff1f1f1f;
            paint.setColor(color);
            // period counts 13 px steps in from the outer edge: the edge gets alpha 5, period 7
            // gets 130, and rings 15 or more steps in are opaque.
            if (period >= 0 && period <= 14) {
                alpha = (float) (14 - period) * 1.0F / 14F;
                alpha = Math.abs(alpha);
                alpha = 255F - alpha * 250F;
                paint.setAlpha((int) alpha);
            } else {
                paint.setAlpha(255);
            }
            canvas.drawCircle(centerX, centerY, i, paint);
        }

    }


}

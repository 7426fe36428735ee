/*
 * Draws a black radial shadow that grows from the view's centre until its radius equals the view's
 * width. Each draw posts a redraw 20 ms later, and the posting stops once the frame counter passes
 * 35. Growth is eased to slow near the end. Once drawn at size, a large shadow has an opaque
 * centre, while a small one stays partly transparent.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {
    private Paint paint;
    private Handler handler;
    private int animationFrame;
    private int centerX;
    private int centerY;
    private int width;
    private int height;

    /**
     * Computes 1 - (1 - f)^2: 0 maps to 0, 0.5 to 0.75, and 1 to 1, so growth is fast at first and
     * slows near the end.
     */
    static float easeOut(float f) {
        return -((1.0F - f) * (1.0F - f)) + 1.0F;
    }

    public ShadowView(Context context) {
        super(context);

        paint = new Paint();
        handler = new Handler();
    }

    public ShadowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        paint = new Paint();
        handler = new Handler();

        // Only this constructor clears the background to transparent.
        setBackgroundColor(Color.TRANSPARENT);
    }

    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        // For a 400 px wide view at frame 17: f = 17/35 ≈ 0.486, the eased value ≈ 0.736, and
        // radius ≈ 294. At frame 35 the radius equals the full width.
        int radius = (int) ((centerX * 2) * easeOut(1.0F * this.animationFrame / 35));

        if (radius > 0) {
            RadialGradient radialGradient;
            // Radii above 300 px use opaque black stops fading to clear; smaller radii use partly
            // transparent stops.
            if (radius > 300) {
                radialGradient = new RadialGradient(centerX, centerY, radius,
                        new int[]{0xff000000, 0xff000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            } else {
                radialGradient = new RadialGradient(centerX, centerY, radius,
                        new int[]{0xcc000000, 0x88000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            }

            paint.setShader(radialGradient);
            paint.setColor(Color.BLACK);

            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        // The counter is never reset, so the animation runs once per view instance.
        animationFrame++;
        if (animationFrame > 35) {
            return;
        }
        // Frames 0 through 35 each schedule a redraw; after the frame-35 draw the counter passes
        // 35 and no more redraws are posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 20);
    }
}

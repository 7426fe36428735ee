/*
 * Draws three stacked upward chevrons shaded by a vertical LinearGradient, and slides that
 * gradient upward to make a bottom-up shimmer. onSizeChanged fixes the layout once and builds the
 * shader and matrix. onDraw draws the chevrons, shifts the shader through the matrix, then queues
 * message 100. refreshHandler turns that message into postInvalidate 80 ms later, which runs
 * onDraw again. The loop starts only after the matrix exists.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class TwinkleView extends View {

    private Paint paint;

    /**
     * View's width.
     */
    private int viewWidth;

    /**
     * View's height.
     */
    private int viewHeight;

    /**
     * Baseline Y of the chevron currently being drawn.
     */
    private int baseY;

    /**
     * Horizontal center of symbol.
     */
    private int centerX;

    /**
     * Length of the wing from center to outer edge.
     */
    private int wingWidth = 27;

    /**
     * Vertical offset between wing end and tip.
     */
    private int stepHeight = 18;

    /**
     * Shader used to render bottom-up scroll effect.
     */
    private LinearGradient gradient;

    /**
     * Matrix used to refresh gradient.
     */
    private Matrix matrix;

    private int paddingBottom = 0;

    /**
     * Vertical distance between two chevrons.
     */
    private int unitSize = 24;

    /**
     * Triggers the redraws that drive the animation.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                postInvalidate();
            }
        }
    };

    /**
     * Current scroll distance.
     */
    private int scrollOffset;

    /**
     * Height of the gradient band; it moves by a fifth of this per frame.
     */
    private int gradientSpan;

    public TwinkleView(Context context) {
        super(context);
        init(context);
    }

    public TwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwinkleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        loadDimens(context);
    }

    private void loadDimens(Context context) {
        paddingBottom = getPaddingBottom();
        // These pixel sizes overwrite the field defaults on every constructor path, before any
        // size or draw pass.
        unitSize = DensityUtils.dpToPx(context, 8f);

        wingWidth = DensityUtils.dpToPx(context, 9f);
        stepHeight = DensityUtils.dpToPx(context, 6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first non-zero size is used; later resizes keep the original centre, shader and
        // matrix.
        if (viewWidth != 0) {
            return;
        }

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // With zero width the matrix stays null, so onDraw draws without the gradient and never
        // schedules the animation.
        if (viewWidth <= 0) {
            return;
        }

        paddingBottom = 0;

        centerX = viewWidth / 2;

        // Example with unitSize 24 and stepHeight 18: gradientSpan = 48 + 54 + 4 = 106 and baseY =
        // 48 + 18 + 4 = 70, so the top chevron's tip lands at y = 70 - 48 - 18 = 4.
        gradientSpan = unitSize*2 + 3*stepHeight + 4;
        baseY = unitSize*2 + stepHeight + 4;

        int colorBase = 0x4c000000;
        // The band runs from baseY - gradientSpan down to baseY: white in its middle 30–70 %,
        // fading to colorBase at both ends; CLAMP paints colorBase outside the band.
        gradient = new LinearGradient(0, baseY - gradientSpan, 0, baseY,
                new int[] {colorBase, Color.WHITE, Color.WHITE, colorBase},
                new float[] {0f, 0.3f, 0.7f, 1f},
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStrokeWidth(4);

        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The loop below moves baseY up, so it must be reset each frame.
        baseY = unitSize*2 + stepHeight + 4;

        // Chevrons sit at baseY, baseY - unitSize and baseY - 2·unitSize, bottom to top; the left
        // stroke ends one pixel right of centre so the two halves overlap at the tip.
        for (int i = 0; i < 3; i++) {
            canvas.drawLine(centerX - wingWidth, baseY,
                    centerX + 1, baseY - stepHeight, paint);

            canvas.drawLine(centerX, baseY - stepHeight,
                    centerX + wingWidth, baseY, paint);

            baseY -= unitSize;
        }

        if (matrix == null) {
            return;
        }

        // With gradientSpan 106 the step is 21: 0, -21, … -105, -126, then it jumps to 212. A
        // negative translate moves the band upward; the jump restarts it below the chevrons.
        scrollOffset -= gradientSpan / 5;
        if (scrollOffset < -gradientSpan) {
            scrollOffset = (int)(gradientSpan * 2.0f);
        }

        matrix.setTranslate(0, scrollOffset);
        gradient.setLocalMatrix(matrix);

        // Clearing any pending message keeps a single redraw queued even when onDraw also runs for
        // other reasons.
        refreshHandler.removeMessages(100);
        refreshHandler.sendEmptyMessageDelayed(100, 80);
    }
}

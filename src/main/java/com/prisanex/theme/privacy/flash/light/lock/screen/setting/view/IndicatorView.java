/*
 * Draws one cell-wide colored block across a row of equal columns and slides it from column to
 * column. animateTo runs a ValueAnimator that feeds animOffset, a pixel shift added to the left
 * edge of currentIndex's column, and invalidates on each frame. onDraw paints the part of the
 * block that lies over each column in that column's own color, so a block in transit shows two
 * colors split at the column boundary. When the animation ends, currentIndex takes the target and
 * animOffset returns to zero, which leaves the block where the last frame put it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;

/**
 * Indicator that draws a colored block over the selected column.
 */
public class IndicatorView extends View {

    /**
     * Tablets get three columns and other devices four; colors below is chosen by the same test,
     * so it holds exactly one color per column for onDraw to index by column.
     */
    private int columnCount = ActivityUtils.isTablet() ? 3 : 4;

    private int[] gradientColors = {
            Color.parseColor("#fb5645"),
            Color.parseColor("#f2c225"),
            Color.parseColor("#3bb9e3"),
            Color.parseColor("#71ea6b")};

    private int[] threeColors = {
            Color.parseColor("#fb5645"),
            Color.parseColor("#3bb9e3"),
            Color.parseColor("#71ea6b")};
    private int[] colors = ActivityUtils.isTablet() ? threeColors : gradientColors;

    private int currentIndex = 0;

    // Animates horizontal offset
    private int animOffset = 0;

    // The width of each cell
    private int cellWidth = 0;
    private Paint paint = new Paint();

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the gradient block to target index.
     */
    public void animateTo(int index) {
        // cellWidth comes from the measured width, so a call made before layout gives zero and the
        // animation moves the block nowhere.
        cellWidth = getMeasuredWidth() / columnCount;

        // On tablets, where only three columns exist, any index above 1 is shifted down by one,
        // e.g. 2 becomes 1 and 3 becomes 2.
        if (ActivityUtils.isTablet() && index > 1) {
            index--;
        }
        int dest = index - currentIndex;
        // The animator runs from 0 to the signed pixel distance, e.g. from column 3 to column 1
        // with 100-pixel cells it goes from 0 to -200.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, dest * cellWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animOffset = (int) animation.getAnimatedValue();
                IndicatorView.this.invalidate();
            }
        });
        final int finalIndex = index;
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding the offset into currentIndex keeps the block's start where it was:
                // moving from 1 to 3 with 100-pixel cells, 1*100 + 200 equals 3*100 + 0.
                currentIndex = finalIndex;
                animOffset = 0;
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cellWidth = getMeasuredWidth() / columnCount;

        // Worked example: a width of 400 gives cellWidth 100; with currentIndex 1 and animOffset
        // 50 the block spans 150 to 250, so column 1 is painted from 150 to 200 and column 2 from
        // 200 to 250.
        int start = animOffset + currentIndex * cellWidth;
        int end = start + cellWidth;
        for (int i = 0; i < columnCount; i++) {
            int colStart = i * cellWidth;
            int colEnd = (i + 1) * cellWidth;

            // The inclusive comparisons also accept a column that only touches the block at an
            // edge; left then equals right and the drawn rectangle has zero width.
            if (end >= colStart && start <= colEnd) {
                int left = colStart < start ? start : colStart;
                int right = colEnd < end ? colEnd : end;

                paint.setColor(colors[i]);
                canvas.drawRect(left, 0, right, getMeasuredHeight(), paint);
            }
        }
    }
}

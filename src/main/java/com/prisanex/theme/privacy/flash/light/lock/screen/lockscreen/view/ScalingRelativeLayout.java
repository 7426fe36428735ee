/*
 * A RelativeLayout whose height follows its width times a scale factor, 1.6 by default. onMeasure
 * resolves both dimensions from the specs, falling back to 500 px when a spec is unspecified, and
 * then measures the children with an exact width and a height of width times scaleNum.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ScalingRelativeLayout extends RelativeLayout {
    /**
     * Height-to-width ratio; setScaleNum changes it, and the new value applies from the next
     * measure pass.
     */
    private float scaleNum = 1.6f;

    public ScalingRelativeLayout(Context context) {
        super(context);
    }

    public ScalingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScaleNum(float num) {
        scaleNum = num;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveHeight(heightMeasureSpec);
        int width = resolveWidth(widthMeasureSpec);

        setMeasuredDimension(height, width);
        // The cast truncates toward zero: a 500 px width with the default 1.6 gives 800 px, and a
        // 333 px width gives 532 px.
        int scaledHeight = (int) (width * scaleNum);

        // Measuring with two EXACTLY specs makes the parent class set the final measured size to
        // width by scaledHeight, whatever the incoming height spec asked for.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.EXACTLY));
    }

    private int resolveHeight(int heightMeasureSpec) {
        int result = MeasureSpec.getSize(heightMeasureSpec);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST and EXACTLY both take the spec's size as it is; only UNSPECIFIED falls back to
        // 500 px.
        result = (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) ? result : 500;
        return result;
    }

    private int resolveWidth(int widthMeasureSpec) {
        int result = MeasureSpec.getSize(widthMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        result = (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) ? result : 500;
        return result;
    }
}

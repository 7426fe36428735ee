/*
 * Image view whose height follows its measured width: from a declared aspectRatio attribute, or,
 * when that is absent, from its background drawable's intrinsic proportions.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class HorizontalBannerImageView extends ImageView {

    private float aspectRatio;

    public HorizontalBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalBannerImageView);
        // -1 marks the attribute as not set.
        aspectRatio = typedArray.getFloat(R.styleable.HorizontalBannerImageView_aspectRatio, -1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The background, not the image content, supplies the proportions.
        Drawable drawable = getBackground();
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Example: width 1080 and a 720 by 240 background give height 360.
        if (drawable != null && aspectRatio < 0) {
            int h = (int) Math.ceil(
                    (float) w * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(w, h);
        } else if (aspectRatio >= 0) {
            // A declared ratio wins over the background: aspectRatio 2 at width 1080 gives height
            // 540.
            int h = (int) Math.ceil(w / aspectRatio);
            setMeasuredDimension(w, h);
        } else {
            // With neither a ratio nor a background, normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

/*
 * Draws a flash bitmap that sweeps left to right across the button face, driven by
 * `revealProgress`. A negative value draws nothing; values from 0 to 1 move the flash from just
 * off the left edge to just past the right edge. Outside the layout editor the button starts
 * invisible. The flash is blended with `SRC_ATOP` in a software layer, so it appears only over
 * pixels the button itself has already drawn.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;

public class RevealFlashButton extends android.support.v7.widget.AppCompatButton {
    private final long revealDuration;
    private final long flashDuration;
    private Rect clipRect;
    private Paint paint;
    private Bitmap flashBitmap;
    private int totalWidth;
    private int flashWidth;

    /**
     * Values from 0 to 1 set the flash position; the default of -1 turns the flash off.
     */
    float revealProgress = -1f;

    public RevealFlashButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        clipRect = new Rect();
        Resources res = context.getResources();

        revealDuration = res.getInteger(R.integer.config_resultPageActionButtonRevealDuration);
        flashDuration = res.getInteger(R.integer.config_resultPageActionButtonFlashDuration);


        if (!isInEditMode()) {
            setVisibility(INVISIBLE);
        }
        setTypeface(Typeface.DEFAULT);

        // A software layer keeps the `SRC_ATOP` blend working against the button's own drawn
        // pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.RevealFlashButton);
        float opacity = array.getFloat(R.styleable.RevealFlashButton_flashOpacity, 1f);
        array.recycle();

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The opacity attribute defaults to 1, giving alpha 255. An opacity of 0.5 gives 127.
        paint.setAlpha((int) (opacity * 255));
        // `SRC_ATOP` draws the flash only where the button has already painted, so it stays inside
        // the button's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        flashBitmap = ActivityUtils.loadBitmap(res, R.drawable.acb_phone_action_button_flash);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (revealProgress >= 0) {
            drawReveal(canvas);
        }
    }

    private void drawReveal(Canvas canvas) {
        // The flash keeps its bitmap's aspect at the button's height, and the sweep ends once it
        // has passed the right edge.
        flashWidth = flashBitmap.getWidth() * getHeight() / flashBitmap.getHeight();
        totalWidth = getWidth() + flashWidth;
        // For a 300x60 button and a 40x120 bitmap: `flashWidth` is 20 and `totalWidth` is 320. At
        // progress 0.5 the flash spans 140 to 160; at 0 it spans -20 to 0, fully off-screen.
        int revealRight = (int) (this.totalWidth * revealProgress);
        int revealLeft = revealRight - flashWidth;
        clipRect.set(revealLeft, 0, revealRight, getHeight());
        canvas.drawBitmap(flashBitmap, null, clipRect, paint);
    }

}

/*
 * A marker made of two stacked images from its layout, one for the active state and one for the
 * inactive state. setActive and setInactive cross-fade the two images and scale the active image
 * between 0.5 and 1, either instantly or over 175 ms.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class PageIndicatorMarker extends FrameLayout {

    private ImageView activeImage, inactiveImage;
    private boolean active;

    public PageIndicatorMarker(Context context) {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        active = false;
    }

    @Override
    protected void onFinishInflate() {
        // The child images are bound only here, so setImageResources works only on an inflated
        // marker, after this method has run.
        activeImage = findViewById(R.id.active);
        inactiveImage = findViewById(R.id.inactive);
    }

    public void setImageResources(int activeResId, int inactiveResId) {
        Resources r = getResources();
        activeImage.setImageDrawable(r.getDrawable(activeResId));
        inactiveImage.setImageDrawable(r.getDrawable(inactiveResId));
    }

    void setActive(boolean immediate) {
        // Running animations are cancelled first so they can't keep overwriting the values set
        // below.
        if (immediate) {
            activeImage.animate().cancel();
            activeImage.setAlpha(1f);
            activeImage.setScaleX(1f);
            activeImage.setScaleY(1f);
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(0f);
        } else {
            // ViewPropertyAnimator starts from the images' current alpha and scale, so switching
            // during an earlier animation continues from where it stopped.
            activeImage.animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setDuration(ANIMATION_DURATION).start();
            inactiveImage.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        }
        active = true;
    }

    void setInactive(boolean immediate) {
        if (immediate) {
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(1f);
            activeImage.animate().cancel();
            activeImage.setAlpha(0f);
            // The inactive state shrinks the hidden active image to half size, so becoming active
            // again grows it back to full size.
            activeImage.setScaleX(.5f);
            activeImage.setScaleY(.5f);
        } else {
            inactiveImage.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            activeImage.animate().alpha(0f).scaleX(.5f).scaleY(.5f)
                    .setDuration(ANIMATION_DURATION).start();
        }
        active = false;
    }

    private final static int ANIMATION_DURATION = 175;
}

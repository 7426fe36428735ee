/*
 * Lightens an image while its view is pressed by laying a white color filter over it, and clears
 * the filter on release or cancel.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TintOnTouchListener implements View.OnTouchListener {

    private ImageView imageView;

    public TintOnTouchListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // An alpha of 50 out of 255 keeps the white overlay faint.
                    imageView.setColorFilter(Color.argb(50, 255, 255, 255));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    imageView.setColorFilter(0);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}

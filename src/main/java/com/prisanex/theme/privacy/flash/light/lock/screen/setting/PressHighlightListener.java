/*
 * Touch listener that paints a separate target view with the pressed color on ACTION_DOWN and
 * restores the normal color on ACTION_UP or ACTION_CANCEL. It then passes every event to the
 * touched view's own onTouchEvent.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.view.MotionEvent;
import android.view.View;

public class PressHighlightListener implements View.OnTouchListener {

    private int normalBackgroundColor = 0x00000000;
    private int pressedBackgroundColor = 0x15000000;
    private View targetView;

    public PressHighlightListener(final View targetView, final int normalBackgroundColor, final int pressedBackgroundColor) {
        this.targetView = targetView;
        this.normalBackgroundColor = normalBackgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                targetView.setBackgroundColor(pressedBackgroundColor);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                targetView.setBackgroundColor(normalBackgroundColor);
                break;
            }
        }
        // Returning the touched view's own result keeps its normal click handling working, and
        // ACTION_MOVE leaves the color as it is.
        return view.onTouchEvent(event);
    }
}

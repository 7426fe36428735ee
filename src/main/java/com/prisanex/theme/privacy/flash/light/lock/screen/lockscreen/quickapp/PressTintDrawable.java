/*
 * Wraps one drawable in a state list that tints it darker whenever the view's state includes
 * pressed, and removes the tint otherwise.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class PressTintDrawable extends StateListDrawable {

    public PressTintDrawable(Drawable drawable) {
        addState(StateSet.WILD_CARD, drawable);
    }

    // Darkens the drawable while it is pressed.
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean pressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        if (pressed) {
            // Multiplies each RGB channel by 0xCC/0xFF, about 0.8, so a channel at 255 becomes
            // 204; the zero add term leaves no offset.
            setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x000000));
        } else {
            clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }

}

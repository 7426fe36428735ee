/*
 * Fades the whole theme container out when it is packed and back in when it is unpacked, and marks
 * itself as having a packed layout.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme.defaulttheme;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer2;

public class ThemeDefaultThemeAnimationContainer extends ThemeContainer2 {

    private int animationUnit = 40;

    public ThemeDefaultThemeAnimationContainer(Context context) {
        super(context);
        packedLayout = true;
    }

    public ThemeDefaultThemeAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        packedLayout = true;
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(this, "alpha", 0f);
        // 40 × 15 gives a 600 ms fade from the current alpha to 0.
        alphaOut.setDuration(animationUnit * 15);
        alphaOut.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(this, "alpha", 1f);
        alphaIn.setDuration(animationUnit * 15);
        // The 600 ms delay plus the 600 ms duration means full opacity returns 1200 ms after
        // unpacking.
        alphaIn.setStartDelay(animationUnit * 15);
        alphaIn.start();
    }
}

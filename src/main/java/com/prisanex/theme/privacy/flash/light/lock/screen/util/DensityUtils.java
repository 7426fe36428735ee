/*
 * Reads display metrics from a Context's resources: dp-to-pixel conversion, screen size in pixels
 * and the system navigation bar height. Each call asks the resources afresh, and nothing is
 * cached.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives
        // 26.
        return Math.round(dp * getDensity(context));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The identifier is 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

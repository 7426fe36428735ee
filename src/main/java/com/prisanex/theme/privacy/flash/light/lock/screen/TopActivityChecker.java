package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.Context;

/**
 * Only set up at start; nothing asks it anything yet.
 */
public class TopActivityChecker {
    private static Context context;

    public static void init(Context context) {
        TopActivityChecker.context = context.getApplicationContext();
    }
}

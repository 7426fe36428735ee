/*
 * Wraps findViewById with an unchecked cast to whatever view type the caller assigns to; a wrong
 * type fails with ClassCastException where the result is used, and a missing id yields null.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.app.Activity;
import android.view.View;

/**
 * findViewById typed by the receiving variable.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static <T extends View> T findView(View root, int id) {
        return find(root, id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}

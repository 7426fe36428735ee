/*
 * The contract for a theme's state object. ThemeContainer calls onThemeAdded and onThemeRemoved on
 * it, and checks hasPackedLayout to decide whether to add the packed overlay.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.os.Handler;

public interface IThemeState {
    enum ThemeStateKind { STATE_ORIGIN, STATE_ADDED, STATE_PACKED }

    void setReportHandler(Handler handler);
    boolean hasPackedLayout();
    void onThemeAdded();
    void onThemeRemoved();
    void onThemePacked();
    void onThemeUnpacked();

    long FRAME_TIME = 60L;
}

/*
 * Holds one theme whose layout comes from another package, loaded through ThemeUtils by the name
 * "frame_theme_" plus the theme name. Lifecycle calls are forwarded to that view through
 * ThemeUtils.invokeMethod by method name, rather than through a typed interface.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewThemeState implements IThemeAnimationContainerState {


    private ThemeContainer container;
    private ThemeInfo themeInfo;
    private View themeView;

    public ViewThemeState(ThemeContainer container, ThemeInfo themeInfo) {
        this.container = container;
        this.themeInfo = themeInfo;
    }

    @Override
    public void setReportHandler(Handler handler) {
    }

    @Override
    public void loadThemeView() {
        themeView = ThemeUtils.inflatePackageLayout(themeInfo.getPackageName(), "frame_theme_" + themeInfo.getName(), container);
        // With no view loaded, nothing is added or wired up, and hasPackedLayout() reports false.
        if (themeView != null) {
            themeView.setOnClickListener(container);
            container.addView(themeView);
            ThemeUtils.setReportHandler(themeView, new ReportHandler(Looper.getMainLooper()));
        }
    }

    @Override
    public void onThemeAdded() {
        ThemeUtils.invokeMethod(themeView, "onThemeAdded");
    }

    @Override
    public void onThemeRemoved() {
        ThemeUtils.invokeMethod(themeView, "onThemeRemoved");
    }

    @Override
    public void onThemePacked() {
        ThemeUtils.invokeMethod(themeView, "onThemePacked");
    }

    @Override
    public void onThemeUnpacked() {
        ThemeUtils.invokeMethod(themeView, "onThemeUnpacked");
    }

    @Override
    public boolean hasPackedLayout() {
        if (themeView == null) {
            return false;
        }
        return (Boolean) ThemeUtils.invokeMethod(themeView, "hasPackedLayout");
    }

}

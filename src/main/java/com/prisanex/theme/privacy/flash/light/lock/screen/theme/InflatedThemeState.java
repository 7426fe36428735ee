/*
 * Holds one theme whose layout is inflated from this app's resources and forwards the container's
 * lifecycle calls to that inflated view. loadThemeView() creates the view and adds it to the
 * container, and every other call checks for that view first, so the view is the only state the
 * calls share.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.os.Handler;
import android.view.LayoutInflater;

/**
 * State for themes whose layout lives in this app; the layout root must be a ThemeContainer2. Lifecycle
 * calls do nothing until loadThemeView() has run.
 */
public class InflatedThemeState implements IThemeAnimationContainerState {

    private ThemeContainer container;
    private ThemeInfo themeInfo;
    private ThemeContainer2 themeView;

    public InflatedThemeState(ThemeContainer container, ThemeInfo themeInfo) {
        this.container = container;
        this.themeInfo = themeInfo;
    }

    @Override
    public void loadThemeView() {
        // Inflating with attachToRoot false lets the container generate the view's layout params,
        // and leaves the actual attaching to the explicit addView below. Calling this again adds a
        // second view.
        themeView = (ThemeContainer2) LayoutInflater.from(container.getContext())
                .inflate(ThemeManager.getInstance().getThemeLayoutId(themeInfo), container, false);
        themeView.setOnClickListener(container);
        container.addView(themeView);
    }

    @Override
    public void onThemeAdded() {
        if (themeView != null) {
            themeView.onThemeAdded();
        }
    }

    @Override
    public void onThemeRemoved() {
        if (themeView != null) {
            themeView.onThemeRemoved();
        }
    }

    @Override
    public void onThemePacked() {
        if (themeView != null) {
            themeView.onThemePacked();
        }
    }

    @Override
    public void onThemeUnpacked() {
        if (themeView != null) {
            themeView.onThemeUnpacked();
        }
    }

    @Override
    public boolean hasPackedLayout() {
        if (themeView != null) {
            return themeView.hasPackedLayout();
        }
        return false;
    }

    @Override
    public void setReportHandler(Handler handler) {

    }
}

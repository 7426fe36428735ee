/*
 * A theme state that ThemeContainer asks to load its view right after constructing it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

public interface IThemeAnimationContainerState extends IThemeState {
    void loadThemeView();
}

/*
 * A row in the app picker list; getViewType 0 selects the divider layout.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

interface QuickAppItem {
    int getViewType();
}

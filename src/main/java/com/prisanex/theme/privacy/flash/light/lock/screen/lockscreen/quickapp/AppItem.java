/*
 * Wraps an AppInfo as a quick-app list entry by copying its app info and selection flag, and
 * reports view type 1.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppInfo;

class AppItem extends AppInfo implements QuickAppItem {
    AppItem(AppInfo appInfo) {
        super(appInfo.getAppInfo(), appInfo.isSelected());
    }

    @Override
    public int getViewType() {
        return 1;
    }
}

/*
 * Drives a tab view from the vertical position of an AppBarLayout in the same CoordinatorLayout.
 * The first position change only records the app bar's starting top. Later changes enable the tabs
 * only while the bar sits at or below that top, and show or hide the tab by scroll direction
 * relative to a threshold 28dp above the start.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingMainTabView;

public class SettingMainTabBehavior extends CoordinatorLayout.Behavior<SettingMainTabView> {

    /**
     * Static, so every instance shares these; each instance overwrites them on its own first
     * change.
     */
    private static int collapseOffset;
    private static int baseTop;
    /**
     * 10000 is a sentinel meaning no top has been recorded yet.
     */
    private int lastTop = 10000;

    public SettingMainTabBehavior() {
    }

    public SettingMainTabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, SettingMainTabView tabView, View dependency) {
        return dependsOnAppBar(parent, tabView, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, SettingMainTabView tab, View dependency) {
        return updateTabVisibility(parent, tab, dependency);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, SettingMainTabView tab, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateTabVisibility(CoordinatorLayout parent, SettingMainTabView tabView, View dependency){
        if (lastTop == 10000){
            lastTop = dependency.getTop();
            baseTop = dependency.getTop();
            collapseOffset = baseTop - DensityUtils.dpToPx(com.ihs.app.framework.HSApplication.getContext(), 56.0F);
            return false;
        }

        // disable tabs when collapsed
        if (dependency.getTop() < baseTop){
            tabView.disableTabs();
        } else {
            tabView.enableTabs();
        }

        // hide or show tab, depends on user's scrolling behavior
        if (dependency.getTop() > lastTop && dependency.getTop() > (baseTop + collapseOffset) / 2){
            tabView.show();
        } else if (dependency.getTop() < lastTop && dependency.getTop() < (baseTop + collapseOffset) / 2){
            tabView.hide();
        }

        lastTop = dependency.getTop();
        // false tells CoordinatorLayout the tab's own size and position were not changed here.
        return false;
    }
}

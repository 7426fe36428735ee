/*
 * Lays out a theme's clock and weather views and ties their listeners to window attachment: they
 * register when the view is attached and unregister when it is detached. The views are found by id
 * once inflation finishes. Callers move a small state field between origin, added and packed
 * through the IThemeState callbacks, which subclasses override to animate. The view tree can also
 * be walked to reapply fonts. Subclasses set packedLayout to report whether they have a packed
 * form.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.TypefacedTextView;

public class ThemeContainer2 extends RelativeLayout implements IThemeState {

    private Handler reportHandler;
    /**
     * Starts at origin; each of the four callbacks below returns early when its target state is
     * already set.
     */
    private IThemeState.ThemeStateKind state = IThemeState.ThemeStateKind.STATE_ORIGIN;
    protected TimeShower timeShower;
    protected WeatherView weatherView;
    protected boolean packedLayout = false;

    public ThemeContainer2(Context context) {
        super(context);
    }

    public ThemeContainer2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either lookup can return null when the layout lacks that id, which is why the attach and
        // detach hooks check both fields.
        timeShower = findViewById(R.id.time_shower);
        weatherView = findViewById(R.id.weather_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (timeShower != null) {
            timeShower.registerListeners();
        }

        if (weatherView != null) {
            weatherView.register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (timeShower != null) {
            timeShower.unregisterListeners();
        }

        if (weatherView != null) {
            weatherView.unregister();
        }
    }

    @Override
    public void onThemeAdded() {
        if (state == IThemeState.ThemeStateKind.STATE_ADDED) {
            return;
        }
        state = IThemeState.ThemeStateKind.STATE_ADDED;
    }

    @Override
    public void onThemeRemoved() {
        if (state == IThemeState.ThemeStateKind.STATE_ORIGIN) {
            return;
        }
        state = IThemeState.ThemeStateKind.STATE_ORIGIN;
    }

    @Override
    public void onThemePacked() {
        if (state == IThemeState.ThemeStateKind.STATE_PACKED) {
            return;
        }
        state = IThemeState.ThemeStateKind.STATE_PACKED;
    }

    @Override
    public void onThemeUnpacked() {
        // Unpacking lands in the same state as adding, so calling it from origin also yields
        // added.
        if (state == IThemeState.ThemeStateKind.STATE_ADDED) {
            return;
        }
        state = IThemeState.ThemeStateKind.STATE_ADDED;
    }

    public void updateFonts() {
        updateFonts(this);
    }

    private void updateFonts(ViewGroup root) {
        // Depth-first walk: a child that is a ViewGroup is descended into before any type check,
        // so applyFont reaches only TypefacedTextView leaves that are not groups.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ViewGroup) {
                updateFonts((ViewGroup) v);
            } else if (v instanceof TypefacedTextView) {
                ((TypefacedTextView) v).applyFont();
            }
        }
    }

    @Override
    public boolean hasPackedLayout() {
        return packedLayout;
    }

    @Override
    public void setReportHandler(Handler h) {
        reportHandler = h;
    }
}

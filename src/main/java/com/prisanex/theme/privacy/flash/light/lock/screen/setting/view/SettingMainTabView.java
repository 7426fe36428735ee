/*
 * A four-tab bar that slides down by its own height to hide and slides back to its resting
 * position to show. Each slide takes 300 ms. `isShown` turns repeated hide or show calls into
 * no-ops. `disableTabs` and `enableTabs` toggle clickability on the four tab views found at
 * inflation, so the layout must contain all four ids.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class SettingMainTabView extends RelativeLayout {

    /**
     * Starts true because the bar begins in place, so the first `show` call does nothing.
     */
    private boolean isShown = true;
    private View[] tabs = new View[4];

    public SettingMainTabView(Context context) {
        super(context);
    }

    public SettingMainTabView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabs[0] = findViewById(R.id.tab_wallpaper);
        tabs[1] = findViewById(R.id.tab_theme);
        tabs[2] = findViewById(R.id.tab_password);
        tabs[3] = findViewById(R.id.tab_setting);

    }

    public void hide() {
        if (isShown) {
            isShown = false;
            clearAnimation();

            // Starts from the current translation, so a hide begun during a show continues from
            // where the bar is; the target of `getHeight()` moves it fully below its resting
            // position.
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(this,View.TRANSLATION_Y,getTranslationY(),getHeight());
            hideAnimator.setDuration(300);
            hideAnimator.setInterpolator(new AccelerateInterpolator());
            hideAnimator.start();
        }

    }

    public void show() {
        if (!isShown) {
            isShown = true;
            clearAnimation();

            // Slides back to translation 0 from wherever the bar currently is.
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(this,View.TRANSLATION_Y,getTranslationY(),0);
            showAnimator.setDuration(300);
            showAnimator.setInterpolator(new AccelerateInterpolator());
            showAnimator.start();
        }
    }

    public void disableTabs(){
        for (View tab : tabs) {
            // Clickability is turned off, not visibility, so the tabs stay on screen.
            tab.setClickable(false);
        }
    }

    public void enableTabs(){
        for (View tab : tabs) {
            tab.setClickable(true);
        }
    }

}

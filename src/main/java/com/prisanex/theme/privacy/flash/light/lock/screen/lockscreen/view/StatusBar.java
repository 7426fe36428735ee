package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stands in for the system status bar, which the full-screen lock window hides.
 */
public class StatusBar extends LinearLayout {

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

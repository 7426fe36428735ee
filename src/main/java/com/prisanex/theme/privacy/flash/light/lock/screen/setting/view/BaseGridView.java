/*
 * Adds no behavior to GridView: its only constructor forwards the context and XML attribute set,
 * so the view can be inflated from layouts.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView base of the project's grids.
 */
public class BaseGridView extends GridView {

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

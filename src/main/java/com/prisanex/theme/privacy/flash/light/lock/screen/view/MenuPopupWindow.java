/*
 * A PopupWindow built from a content view, a size and a focus flag, all passed straight through to
 * PopupWindow.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.view.View;
import android.widget.PopupWindow;

public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}

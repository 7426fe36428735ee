package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.os.Handler;
import android.os.Looper;

/**
 * Handed to the views of theme packages (ViewThemeState), which post their reports to it.
 */
public class ReportHandler extends Handler {

    public ReportHandler(Looper looper) {
        super(looper);
    }
}

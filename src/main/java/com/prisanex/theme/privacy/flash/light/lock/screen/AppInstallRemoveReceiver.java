/*
 * Handles package broadcasts in two cases. When this app's own package is replaced, it starts the
 * lock service again if the settings say it should run. When a package is removed and that package
 * supplies the current theme, it switches the current theme to the default one. Any other action
 * matches no case and is ignored.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

public class AppInstallRemoveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_REPLACED: {
                if (intent.getData() != null) {
                    // For package broadcasts the data URI has the form package:name, so the
                    // scheme-specific part is the bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    // Only an update of this app itself restarts the service; replacements of
                    // other packages are ignored.
                    if (com.ihs.app.framework.HSApplication.getContext().getPackageName().equals(packageName)) {
                        if (AppSettings.shouldRestartService()) {
                            context.startService(LockService.getLockIntent());
                        }
                    }
                }
                break;
            }
            case Intent.ACTION_PACKAGE_REMOVED: {
                if (intent.getData() != null) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
                    // The null check comes first so getType is never called on null, and only
                    // themes of type 2 are compared with the removed package.
                    if (null != theme && theme.getType() == 2
                            && theme.getPackageName().equals(packageName)) {
                        // The current theme's package was removed, fall back to the default theme.
                        ThemeInfo defaultTheme = ThemeManager.getInstance().getDefaultTheme();
                        // If there is no default theme, the current theme is left unchanged.
                        if (null != defaultTheme) {
                            ThemeManager.getInstance().setCurrentTheme(defaultTheme);
                        }
                    }
                }
                break;
            }
        }
    }
}

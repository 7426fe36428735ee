package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

/**
 * The dark cover stays over the wallpaper while notifications are listed.
 */
public class BackgroundCoverController {

    private static final BackgroundCoverController INSTANCE = new BackgroundCoverController();

    public static BackgroundCoverController getInstance() {
        return INSTANCE;
    }

    public boolean isCoverShown() {
        return NotificationController.getInstance().hasNotifications();
    }
}

package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.charging;

/**
 * The lock screen's express-ad placement. The ads SDK never has an ad ready here, so showing and
 * hiding the lock screen place and remove nothing.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        net.appcloudbox.ads.expressad.AcbExpressAdManager.getInstance().activatePlacement("Fuse");
    }

    public void onLockScreenShown() {
    }

    public void onLockScreenHidden() {
    }
}

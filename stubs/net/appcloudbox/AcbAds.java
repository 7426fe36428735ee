package net.appcloudbox;

import android.app.Application;

/** Stand-in for the ads SDK entry point: the GDPR info and the init both do nothing. */
public class AcbAds {

    private static final AcbAds INSTANCE = new AcbAds();

    public static AcbAds getInstance() {
        return INSTANCE;
    }

    public void setGdprInfo(int gdprUser, int consent) {
    }

    public void init(Application application) {
    }
}

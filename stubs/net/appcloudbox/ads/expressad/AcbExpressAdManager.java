package net.appcloudbox.ads.expressad;

/** Stand-in for the express-ad manager: activating a placement does nothing; no ad is ever ready. */
public class AcbExpressAdManager {

    private static final AcbExpressAdManager INSTANCE = new AcbExpressAdManager();

    public static AcbExpressAdManager getInstance() {
        return INSTANCE;
    }

    public void activatePlacement(String placement) {
    }
}

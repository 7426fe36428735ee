package net.appcloudbox.ads.expressad;

/** Stand-in for the express-ad manager: a(placement) = activate a placement; no ad is ever ready. */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 b() {
        return INSTANCE;
    }

    public void a(String placement) {
    }
}

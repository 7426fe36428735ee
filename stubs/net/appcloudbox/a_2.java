package net.appcloudbox;

import android.app.Application;

/** Stand-in for the ads SDK entry point: a(int, int) = GDPR info, a(Application) = init; both do nothing. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(int gdprUser, int consent) {
    }

    public void a(Application application) {
    }
}

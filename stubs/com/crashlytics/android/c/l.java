package com.crashlytics.android.c;

/** Stand-in for the Crashlytics core (+ its builder a_2): records nothing. */
public class l extends b.a.a.a.h {

    private static final l INSTANCE = new l();

    public static class a_2 {

        public a_2 a(boolean disabled) {
            return this;
        }

        public l a() {
            return INSTANCE;
        }
    }

    public static l e() {
        return INSTANCE;
    }

    public void a(Throwable throwable) {
    }
}

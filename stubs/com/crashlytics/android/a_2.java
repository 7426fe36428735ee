package com.crashlytics.android;

import com.crashlytics.android.c.l;

/** Stand-in for com.crashlytics.android.Crashlytics (+ its builder a_3): records nothing. */
public class a_2 extends b.a.a.a.h {

    public static class a_3 {

        public a_3 a(l core) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }

    /** Crashlytics.log(priority, tag, message) */
    public static void a(int priority, String tag, String message) {
    }
}

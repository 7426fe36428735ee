/*
 * Builder.core ignores its argument, while the real builder keeps it.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** Stand-in for com.crashlytics.android.Crashlytics (+ its builder): records nothing. */
public class Crashlytics extends Kit {

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }

    public static void log(int priority, String tag, String message) {
    }
}

/*
 * disabled() is ignored here, while the real builder turns reporting off.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Crashlytics core (+ its builder): records nothing. */
public class CrashlyticsCore extends Kit {

    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return INSTANCE;
        }
    }

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
    }
}

package com.ihs.app.framework;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the SDK's application base class (HSApplication): an Application whose a()
 * (getContext) returns the application object, set in attachBaseContext.
 */
public class b_2 extends Application {

    private static Context context;

    public static Context a() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }
}

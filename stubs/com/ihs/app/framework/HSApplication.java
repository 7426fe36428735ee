package com.ihs.app.framework;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the SDK's application base class (HSApplication): an Application whose getContext()
 * returns the application object, set in attachBaseContext.
 */
public class HSApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }
}

package com.ihs.app.c;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the SDK's market utility: opens the store page of a package or of this app. */
public class Market {

    public static void browseApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            com.ihs.app.framework.HSApplication.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.ihs.commons.utils.HSLog.w("no market app: " + e);
        }
    }

    public static void browseThisApp() {
        browseApp(com.ihs.app.framework.HSApplication.getContext().getPackageName());
    }
}

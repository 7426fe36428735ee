package com.ihs.app.c;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the SDK's market utility: opens the store page of a package (a) or of this app (b). */
public class b_2 {

    public static void a(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            com.ihs.app.framework.b_2.a().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.ihs.commons.f.e.d("no market app: " + e);
        }
    }

    public static void b() {
        a(com.ihs.app.framework.b_2.a().getPackageName());
    }
}

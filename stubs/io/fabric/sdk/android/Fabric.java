package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for io.fabric.sdk.android.Fabric: records nothing. */
public class Fabric {

    public static void with(Context context, Kit kit) {
    }
}

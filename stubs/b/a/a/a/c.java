package b.a.a.a;

import android.content.Context;

/** Stand-in for io.fabric.sdk.android.Fabric: a(Context, kit) = Fabric.with; records nothing. */
public class c {

    public static void a(Context context, h kit) {
    }
}

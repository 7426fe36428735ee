package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;

import java.util.Collection;
import java.util.HashSet;

/**
 * Holds the phone and messaging packages whose notifications always show on the lock screen,
 * and builds the launch intents of the quick-launch apps.
 */
public class UnlockRecorder {
    /** Packages whose notifications show without being selected: the dialers and the SMS app. */
    public static Collection<String> packages = new HashSet<>();
    /** Dialer packages; their notifications open the contacts dialer. */
    public static Collection<String> dialerPackages = new HashSet<>();

    private static UnlockRecorder instance;

    public static void init(Context context) {
        instance = new UnlockRecorder();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0)) {
            dialerPackages.add(info.activityInfo.packageName);
        }
        packages.addAll(dialerPackages);
        String sms = Telephony.Sms.getDefaultSmsPackage(context);
        if (sms != null) {
            packages.add(sms);
        }
    }

    public static UnlockRecorder getInstance() {
        return instance;
    }

    public Intent createLaunchIntent(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}

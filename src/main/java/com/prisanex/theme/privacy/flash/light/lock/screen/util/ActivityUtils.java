/*
 * Static helpers used across the app. Some start activities and settings screens, turning a
 * missing activity or a security error into a logged false. Others check permissions, the network,
 * the keyguard and notification-listener access live on each call. Every open* launcher goes
 * through startActivitySafely, so its NEW_TASK rule and its false result apply to them too.
 * Helpers without a context parameter use the application-wide context. The typeface cache and the
 * last tap time are static, process-wide state.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.CloseSysLockGuideActivity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtils {

    private static final String TAG = "ActivityUtils";
    /**
     * The window for isFastDoubleClick, in milliseconds of SystemClock.elapsedRealtime.
     */
    private static final long DOUBLE_CLICK_MILLIS = 500;

    // Full-screen lock window on API 19 / 18; never switched on.
    public static boolean kitKatFullScreenSupported = false;
    public static boolean jellyBeanFullScreenSupported = false;

    /**
     * Keyed by asset path, filled by getTypeface; entries are never removed.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    /**
     * Time of the previous isFastDoubleClick call; 0 means no call yet, so the first call is never
     * counted as fast.
     */
    private static long lastClickTime;

    /**
     * The application-wide context, used wherever a helper takes no context of its own.
     */
    private static Context app() {
        return com.ihs.app.framework.HSApplication.getContext();
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the entry for this pid is compared: the main process is named after the
                // package, and a secondary process such as pkg:remote is not. False when the list
                // is null or has no entry for this pid.
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /**
     * Starts the activity, in a new task when the context is not an activity. False when no
     * activity could be started.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added, and it is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent, e);
            return false;
        }
    }

    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            // Failure is only logged, so the caller gets no return value and no result for this
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }

    // The guide to turning off the system lock; "from" tells it which screen sent the user.
    public static void openScreenLockSettings(Context context, String from) {
        Intent intent = new Intent(context, CloseSysLockGuideActivity.class);
        intent.putExtra("START_FROM", from);
        // The flag is set here whatever kind of context is passed, activity included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    public static void applyWindowStyle(Activity activity) {
        // setStatusBarColor exists from API 21; older releases keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_dark));
        }
    }

    // Preloading is allowed on Wi-Fi only.
    public static boolean isPreloadAllowed() {
        return isWifiConnected();
    }

    public static String getDefaultEmail(Context context) {
        // Returns the first account name, in AccountManager order, that matches the email pattern;
        // null when no account matches or none are visible.
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    public static boolean hasPermission(String permission) {
        // Overlay drawing is not a runtime grant: below API 23 it counts as held, and from API 23
        // Settings.canDrawOverlays decides.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(app());
        }
        // Every other permission is checked against the application context.
        return ContextCompat.checkSelfPermission(app(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static NetworkInfo activeNetwork() {
        // Null when there is no active network; both callers test for that before using it.
        return ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Connected mobile data gives false here but true from isNetworkAvailable.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    // In the image loader's disk cache.
    public static boolean isImageCached(String url) {
        return WallpaperManager.getInstance().isCached(url);
    }

    // The fallback answers when there is no keyguard service.
    public static boolean isKeyguardLocked(Context context, boolean fallback) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null ? km.isKeyguardLocked() : fallback;
    }

    public static boolean isNotificationAccessGranted(Context context) {
        // Asks the system each time: true when this package is in the list of packages with an
        // enabled notification listener.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    // Secure settings whose change can mean notification access was granted (below API 18 the
    // guide opens accessibility settings).
    public static String[] getSettingKeys() {
        // A new array on each call, so a caller may change it without affecting others.
        return new String[] {"enabled_notification_listeners", "enabled_accessibility_services"};
    }

    // No notification state is kept here; the access check is always live.
    public static void resetNotificationState(Context context) {
    }

    public static void openSystemSettings(Context context) {
        // NEW_TASK is added here for any context, not only for non-activity ones.
        startActivitySafely(context, new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openMobileDataSettings(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        Intent fallback = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The data roaming screen is tried first; the wireless settings screen opens only when
        // that start fails.
        if (!startActivitySafely(context, intent)) {
            startActivitySafely(context, fallback);
        }
    }

    public static boolean openPhone(Context context) {
        // ACTION_DIAL opens the dialer without placing a call; false when no dialer activity is
        // found.
        return startActivitySafely(context, new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean openCamera(Context context) {
        // False when no activity handles the still-image camera action.
        return startActivitySafely(context,
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // True when the previous call was less than 500 ms ago.
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 1000 and 1300 ms give true (300 < 500), and a call at 1900 then gives
        // false. The time is stored on every call, fast or not, so taps 400 ms apart keep
        // returning true.
        boolean fast = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        // Raw screen coordinates are compared with the view's on-screen position. The left and top
        // edges count as inside but the right and bottom edges do not: for a view at x 100 and
        // width 50, x 149.5 is inside and x 150 is not.
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    // Loaded once per asset path.
    public static Typeface getTypeface(String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            // Created on the first request for a path and then kept, so later calls return the
            // same Typeface object.
            typeface = Typeface.createFromAsset(app().getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    public static boolean shouldHideThemeTab() {
        return false;
    }

    public static boolean isTablet() {
        // 600 dp of smallest width; because it is the smallest width, turning the device does not
        // change the answer.
        return app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Bitmap loadBitmap(Resources res, int id) {
        // Null when the resource cannot be decoded into a bitmap.
        return BitmapFactory.decodeResource(res, id);
    }

    // SHA-256 as lower-case hex.
    public static String hash(String text) {
        try {
            // The text is hashed as UTF-8 bytes, so the result does not depend on the device
            // charset; a null text throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, negative bytes included (-1 gives ff), so a
                // 32-byte digest always yields 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected; it is
            // rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}

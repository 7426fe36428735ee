/*
 * Checks that firing the daily alarm makes today's image the lock-screen wallpaper only when the
 * stored mode and the active network allow it. The image loader is set up again with a disk cache
 * and today's entry is removed, so applying the image cannot come from the cache. The network type
 * is faked through Robolectric's ConnectivityManager shadow. fireDailyAlarm stores the mode,
 * schedules and fires the alarm, then pumps the main looper while polling WallpaperManager.
 * Success is seen only as the current wallpaper URL changing to today's image.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DailyWallpaperReceiverTest {

    /** The newest WallpaperDaily entry of the shipped config dated today or earlier. */
    private static final String TODAYS_IMAGE = "assets://wallpaper/daily3.png";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dailyAlarmAppliesTheDaysImagePerMode() throws Exception {
        // The image loader as the application sets it up, in a fresh cache (nothing cached yet).
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .diskCache(new UnlimitedDiskCache(FileUtils.getImageCacheDir())).build());
        // Removing the cached entry means a pass shows the image was loaded during this run, not
        // from an earlier one.
        ImageLoader.getInstance().getDiskCache().remove(TODAYS_IMAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // The starting wallpaper differs from today's image, so a match can only come from the
        // alarm.
        WallpaperManager.getInstance().setCurrentWallpaper(new WallpaperInfo("assets://wallpaper/category8.png"), false);

        // The negative cases poll only 10 times (about 0.5 s), enough for the main looper to run
        // the receiver and show nothing was applied.
        assertFalse("off", fireDailyAlarm(2, 10));
        assertFalse("Wi-Fi only, on mobile data", fireDailyAlarm(1, 10));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue("Wi-Fi only, on Wi-Fi", fireDailyAlarm(1, 200));
        // Applying the image also writes it to the wallpaper file, so a non-empty file confirms
        // the save.
        assertTrue(FileUtils.getFile("/wallpaper.jpg").length() > 0);

        // Resets the wallpaper; otherwise the any-network case would pass at once on the previous
        // case's result.
        WallpaperManager.getInstance().setCurrentWallpaper(new WallpaperInfo("assets://wallpaper/category8.png"), false);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertTrue("any network", fireDailyAlarm(0, 200));
    }

    /** Stores the mode, schedules the alarm as the settings switch does, fires it, reports whether today's image became the lock-screen wallpaper. */
    private boolean fireDailyAlarm(int mode, int polls) throws Exception {
        AppSettings.setDailyWallpaperType(mode);
        DailyWallpaperReceiver.scheduleDailyAlarm(-2L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the alarm just scheduled, so the receiver runs as it would when the alarm goes
        // off.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        for (int i = 0; i < polls; i++) {
            // Each poll runs the main-thread work due now, then sleeps 50 ms so background loading
            // can finish; 200 polls allow about 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (TODAYS_IMAGE.equals(WallpaperManager.getInstance().getCurrentWallpaperInfo().getUrl())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}

/*
 * Sets up the app process at launch. In the main process it installs itself as the default crash
 * handler unless debugging, and starts the lock-screen, charging, ad, logging and wallpaper
 * managers in a fixed order. It also configures the image loader, binds DataSyncer, registers
 * config and session observers and starts the lock service when enabled. Fabric Crashlytics starts
 * only when crash reporting or later consent allows; other processes set up just the image loader
 * and DataSyncer. The static fabricInitialized flag is shared between onCreate and the GDPR
 * listener so Fabric starts at most once per process, and both crash handling and leaving GDPR
 * acceptance end and restart the process.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prisanex.theme.privacy.flash.light.lock.screen.feedback.FeedbackManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockNotificationManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.UnlockRecorder;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.charging.AdManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.charging.ChargingManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.UnlockTimeoutManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.FirstLaunchActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AnalyticsPrefs;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class ScreenLockApplication extends com.ihs.app.framework.HSApplication implements Thread.UncaughtExceptionHandler {

    private static long startTime = System.currentTimeMillis();
    private com.ihs.commons.notificationcenter.INotificationObserver configListener;
    /**
     * Set only after Fabric.with returns; checked by both setup paths and by isFabricInitialized.
     */
    private static boolean fabricInitialized;
    /**
     * While false, both Fabric setups add a CrashlyticsCore built with disabled(false).
     */
    private static boolean crashlyticsDisabled;

    @Override
    public void onCreate() {

	    logStep("before create");
        super.onCreate();
	    logStep("super create");
        // Everything below runs only in the main process; other processes of the app take the else
        // branch.
        if (ActivityUtils.isMainProcess(this)) {
	        logStep("isMainProcess");

	        // Install the own crash handler unless debugging
	        if (!com.ihs.commons.utils.HSLog.isDebugging()) {
		        Thread.setDefaultUncaughtExceptionHandler(this);
	        }

		    logStep("Fabric");
	        FeedbackManager.init();
	        logStep("FeedbackManager");
	        BrightnessController.init(this);
		    logStep("SystemSettingMgr");
	        ForegroundNotifier.init(this);

		    logStep("LockNotificationMgr");
	        UnlockTimeoutManager.init(this);
		    logStep("UnlockRecorder");
	        UnlockRecorder.init(this);
		    logStep("AppInfoHolder");
	        EventLogger.init(this);
		    logStep("GoogleAnalyticsUtils");
	        TopActivityChecker.init(this);
	        logStep("TopActivityChecker");

	        LockScreenManager.init(this);
	        logStep("FloatWindowController");
	        // The returned instance is discarded; the call is made only for its side effect.
	        LockNotificationManager.getInstance(this);
	        logStep("NotificationMgr");
	        LockScreenConfig.init(this);
	        logStep("WeatherManager");
	        initImageLoader();
		    logStep("initImageLoader");
	        WallpaperManager.getInstance().initCurrentWallpaper();
		    logStep("LockerWallpaperMgr");
	        AppSelectionManager.getInstance().loadApps();
		    logStep("SystemAppsMgr");
	        ChargingManager.getInstance().start();
		    logStep("ChargingManager");
	        AdManager.getInstance().init();
		    logStep("ADManager");

	        // Binding finishes later, so any DataSyncer call made during the rest of onCreate
	        // takes its unbound fallback.
	        DataSyncer.init(this);
	        logStep("DataSyncer");

	        // Registered below for three events, but only SESSION_START does anything (showing
	        // alerts). The two config events fall through the switch.
	        configListener = new com.ihs.commons.notificationcenter.INotificationObserver() {
		        @Override
		        public void onReceive(String eventName, com.ihs.commons.utils.HSBundle info) {
			        switch (eventName) {
				        case "hs.app.session.SESSION_START":
					        com.ihs.app.alerts.Alerts.showAlerts();
					        break;
			        }
		        }
	        };

	        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_LOAD_FINISHED", configListener);
	        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", configListener);
	        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", configListener);

	        // For a GDPR user who has not accepted, the ad SDK's GDPR info is set before
	        // AcbAds.init runs below.
	        if (com.ihs.app.framework.GdprConsent.isGDPRUser() && com.ihs.app.framework.GdprConsent.getGDPRState() != com.ihs.app.framework.GdprConsent.GDPRState.ACCEPTED) {
		        net.appcloudbox.AcbAds.getInstance().setGdprInfo(4, 2);
	        }

	        logStep("addObserver");
	        net.appcloudbox.AcbAds.getInstance().init(this);
	        net.appcloudbox.ads.expressad.AcbExpressAdManager.getInstance().activatePlacement("Fuse");
	        logStep("AcbExpressAdManager");

	        if (AppSettings.isLockScreenEnabled()) {
		        startService(LockService.getLockIntent());
	        }
	        com.ihs.commons.utils.HSLog.d("Start Necessary");
            logStep("startService");

            // First chance to start Fabric: only when crash reports are allowed, after which
            // consent is marked granted. Otherwise it waits for the GDPR listener.
            if (AnalyticsPrefs.isCrashReportAllowed() && !fabricInitialized) {
                com.crashlytics.android.Crashlytics.Builder crashlyticsBuilder = new com.crashlytics.android.Crashlytics.Builder();
                if (!crashlyticsDisabled) {
                    crashlyticsBuilder.core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(false).build());
                }

                io.fabric.sdk.android.Fabric.with(this, crashlyticsBuilder.build());

                com.ihs.app.framework.GdprConsent.setGDPRConsentGranted(true);
                fabricInitialized = true;
            }
            // Fabric starts here only when the listener sees consent accepted and Fabric not yet
            // running. The early return when Fabric already runs also skips the restart check.
            // Moving from ACCEPTED to any other state schedules restartApp.
            com.ihs.app.framework.GdprConsent.addGDPRStateListener(new com.ihs.app.framework.GdprConsent.GDPRStateListener() {
                @Override
                public void onGDPRStateChanged(com.ihs.app.framework.GdprConsent.GDPRState oldGdprState, com.ihs.app.framework.GdprConsent.GDPRState gdprState) {
                    com.ihs.commons.utils.HSLog.i("GDPR", "onGDPRStateChanged == " + gdprState + "  old == " + oldGdprState);
                    if (AnalyticsPrefs.isConsentAccepted()) {
                        if (fabricInitialized) {
                            return;
                        }
                        com.ihs.commons.utils.HSLog.i("GDPR", "onGDPRStateChanged == init Fabric ");
                        com.crashlytics.android.Crashlytics.Builder crashlyticsBuilder = new com.crashlytics.android.Crashlytics.Builder();
                        if (!crashlyticsDisabled) {
                            crashlyticsBuilder.core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(false).build());
                        }
                        io.fabric.sdk.android.Fabric.with(com.prisanex.theme.privacy.flash.light.lock.screen.ScreenLockApplication.this,
                                crashlyticsBuilder.build());
                        fabricInitialized = true;
                    }
                    if (oldGdprState == com.ihs.app.framework.GdprConsent.GDPRState.ACCEPTED && gdprState != oldGdprState) {
                        restartApp();
                    }
                }
            });
	        logStep("Fabric");

        } else {
            // Secondary processes get only the image loader and the sync binding; no crash
            // handler, observers or Fabric.
            initImageLoader();
            logStep("initImageLoader");

            //同步服务
            DataSyncer.init(this);
            logStep("DataSyncer");
            com.ihs.commons.utils.HSLog.d("No Need to Start Necessary");
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // configListener is assigned only in the main process.
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(configListener);
        LockScreenConfig.getInstance().release();
    }

    public static boolean isFabricInitialized() {
        com.ihs.commons.utils.HSLog.i("FlurryWithAnswers", "isInitFabric: " + fabricInitialized);
        return fabricInitialized;
    }



    /**
     * Waits 3 seconds, ignoring the ticks every second, then starts FirstLaunchActivity with
     * CLEAR_TASK and kills the current process. The activity start is issued before the kill.
     * CountDownTimer posts through a Handler, so call this from a thread with a Looper.
     */
    public static void restartApp() {

        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(com.ihs.app.framework.HSApplication.getContext(), FirstLaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityUtils.startActivitySafely(com.ihs.app.framework.HSApplication.getContext(), intent);
                com.ihs.commons.utils.HSLog.i("Settings", "my pid == " + android.os.Process.myPid());
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }

    // Marks an init step; does nothing in this build
    private static void logStep(String step) {
    }

    /**
     * Configures Universal Image Loader once. It uses thread priority 3, a single cached size per
     * image in memory, FIFO task order, a 52428800-byte (50 MiB) disk cache and an LRU memory
     * cache capped at 10383360 bytes, about 9.9 MiB.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();

        try {
            File cacheFilePath = FileUtils.getImageCacheDir();
            com.ihs.commons.utils.HSLog.d("CACHE_FILE_PATH", "" + cacheFilePath.getAbsolutePath());
            // BaseDiskCache is abstract, hence the empty anonymous subclass; null means no reserve
            // directory.
            builder.discCache(new BaseDiskCache(cacheFilePath, null, DefaultConfigurationFactory.createFileNameGenerator()) {});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.memoryCache(new LRULimitedMemoryCache(10383360));

        builder.tasksProcessingOrder(QueueProcessingType.FIFO);
        ImageLoader.getInstance().init(builder.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes from secondary dex files load before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A SecurityException off the main thread is swallowed: only that thread ends, so no
        // restart is scheduled and exit is not called. On the main thread, whose looper has ended, it
        // restarts like any other exception.
        if (ex instanceof SecurityException && thread != Looper.getMainLooper().getThread()) {
            return;
        }
        com.ihs.commons.utils.HSLog.w("UncaughtException", "[" + thread.getName() + "] Uncaught exception " + ex);
        // Schedules the lock service to start again one second after this process exits.
        // AlarmManager.RTC does not wake a sleeping device, so the restart may wait until it
        // wakes. System.exit(2) then ends the process without returning to the failing thread.
        Intent intent = LockService.getLockIntent();
        //restart service
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent restartIntent = PendingIntent.getService(getBaseContext(), 0, intent, 0);
        AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        System.exit(2);
    }
}

/*
 * Long-running lock service. On creation it starts the lock screen controller, registers it for
 * brightness changes, tries to disable the system keyguard and initialises the flashlight. On the
 * first start command it goes to the foreground and starts LockServicePhantom. A boot extra clears
 * the stored shutdown flag. When the flag is still set, the lock screen is reset once per service
 * instance. On destruction it stops the controller and either asks to be started again or
 * re-enables the keyguard.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

public class LockService extends Service {

    /**
     * Remains null when disableKeyguard throws, so onDestroy skips re-enabling a keyguard it never
     * disabled.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Keeps startForeground and the phantom start to once per instance, even though onStartCommand
     * runs on every start request.
     */
    private boolean foregroundStarted;
    private boolean shutdownDone = false;

    /**
     * An implicit action intent limited to this app's package. It is used both by the install
     * receiver and by onDestroy to start the service again.
     */
    public static Intent getLockIntent() {
        Intent intent = new Intent();
        intent.setAction("com.prisanex.theme.privacy.flash.light.lock.screen.LockService");
        intent.setPackage(com.ihs.app.framework.HSApplication.getContext().getPackageName());
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LockScreenManager.getInstance().startController();
        BrightnessController.getInstance().addListener(LockScreenManager.getInstance());

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("KeyguardLock");

        try {
            keyguardLock.disableKeyguard();
        } catch (Exception e) {
            keyguardLock = null;
            com.ihs.commons.utils.HSLog.w("disableKeyguard failed");
            e.printStackTrace();
        }
        com.ihs.c.Flashlight.getInstance().init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.ihs.commons.utils.HSLog.i("onStartCommand(), intent = " + intent);
        boolean shutDown = AppSettings.isShutDown();
        if (!foregroundStarted) {
            // Uses notification id 1, the same id that LockServicePhantom passes to
            // startForeground.
            startForeground(1, ForegroundNotifier.getInstance().getNotification());

            Intent startIntent = new Intent(this, LockServicePhantom.class);
            startService(startIntent);
            foregroundStarted = true;
        }
        // intent is null when the system restarts a sticky service, so that case is treated as not
        // booted.
        boolean booted = intent != null && intent.getBooleanExtra("EXTRA_BOOT_COMPLETED", false);
        if (booted) {
            AppSettings.setShutDown(false);
            shutDown = false;
        }
        com.ihs.commons.utils.HSLog.i("shut down == " + shutDown);

        // shutdownDone makes the reset happen only once per instance. With the flag set, the
        // second and later start commands do nothing here.
        if(shutDown && !shutdownDone){
            LockScreenManager.getInstance().reset();
            shutdownDone = true;
        }
        // START_STICKY asks the system to recreate the service after its process is killed,
        // calling onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.ihs.commons.utils.HSLog.i("onDestroy()");
        LockScreenManager.getInstance().stopController();
        com.ihs.c.Flashlight.getInstance().release();

        // If the settings still want the service running, it asks to be started again. The
        // keyguard is re-enabled only when the service is allowed to stay stopped.
        if (AppSettings.shouldRestartService()) {
            startService(getLockIntent());
        } else {
            if (null != keyguardLock) {
                keyguardLock.reenableKeyguard();
            }
        }

    }
}

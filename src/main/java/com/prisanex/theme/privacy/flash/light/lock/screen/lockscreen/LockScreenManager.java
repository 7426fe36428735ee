/*
 * Process-wide holder of at most one LockScreenController. init creates the singleton once, and
 * getInstance returns null until it has run. startController and stopController create and destroy
 * the controller. Every other method forwards to the controller, or does nothing or returns false
 * while there is none. As a BrightnessController.ProgressListener, it passes brightness progress
 * on to the controller.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.content.Context;

import com.prisanex.theme.privacy.flash.light.lock.screen.BrightnessController;

public class LockScreenManager implements BrightnessController.ProgressListener {

    private LockScreenController controller;
    private Context context;
    private static LockScreenManager instance;

    /**
     * Later calls keep the first instance and ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LockScreenManager(context);
        }
    }

    public static LockScreenManager getInstance() {
        return instance;
    }

    private LockScreenManager(Context context) {
        this.context = context;
    }

    public synchronized void startController() {
        // Repeated starts keep the existing controller rather than building a second one.
        if (controller == null) {
            controller = new LockScreenController(context);
        }
    }

    public synchronized void stopController() {
        if (controller != null) {
            // destroy runs before the reference is dropped, so a later startController builds a
            // fresh controller.
            controller.destroy();
            controller = null;
        }
    }

    @Override
    public void setProgress(float progress) {
        if (controller != null) {
            controller.setProgress(progress);
        }
    }

    public void reset() {
        if (controller != null) {
            controller.reset();
        }
    }

    public void unlock(boolean immediately) {
        if (controller != null) {
            controller.unlock(immediately);
        }
    }

    public void unlockBySlide() {
        if (controller != null) {
            controller.unlockBySlide();
        }
    }

    public void setEnabled(boolean enabled) {
        // Enabled maps to mode 1 and disabled to mode 0.
        setMode(enabled ? 1 : 0);
    }

    public void setMode(int mode) {
        if (controller != null) {
            controller.setMode(mode);
        }
    }

    public void start() {
        if (controller != null) {
            controller.start();
        }
    }

    public boolean isRunning() {
        if (controller == null) {
            return false;
        } else {
            return controller.isRunning();
        }
    }

    public boolean isReady() {
        if (controller == null) {
            return false;
        } else {
            return controller.isReady();
        }
    }
}

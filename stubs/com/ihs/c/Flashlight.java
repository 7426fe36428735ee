/*
 * init caches the first camera id that reports a flash; turnOn runs init first, turnOff does not,
 * and release clears the id so that turnOn searches again.
 */
package com.ihs.c;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.ihs.app.framework.HSApplication;

/**
 * Stand-in for the SDK's flashlight manager, on CameraManager's torch mode. Callable from any
 * thread; does nothing on a device without a flash unit.
 */
public class Flashlight {

    private static final Flashlight INSTANCE = new Flashlight();

    private CameraManager cameraManager;
    private String cameraId;
    private boolean on;

    public static Flashlight getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (cameraId != null) {
            return;
        }
        try {
            cameraManager = (CameraManager) HSApplication.getContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    return;
                }
            }
        } catch (Exception e) {
            com.ihs.commons.utils.HSLog.w("flashlight init failed: " + e);
        }
    }

    public synchronized void turnOn() {
        init();
        if (cameraId != null && torch(true)) {
            on = true;
        }
    }

    public synchronized void turnOff() {
        if (cameraId != null && torch(false)) {
            on = false;
        }
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized void release() {
        turnOff();
        cameraId = null;
    }

    private boolean torch(boolean enabled) {
        try {
            cameraManager.setTorchMode(cameraId, enabled);
            return true;
        } catch (Exception e) {
            com.ihs.commons.utils.HSLog.w("torch failed: " + e);
            return false;
        }
    }
}

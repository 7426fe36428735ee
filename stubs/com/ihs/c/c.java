package com.ihs.c;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.ihs.app.framework.b_2;

/**
 * Stand-in for the SDK's flashlight manager, on CameraManager's torch mode: a() = the instance,
 * b() = init, c() = torch on, d() = torch off, e() = torch is on, f() = release. Callable from any
 * thread; does nothing on a device without a flash unit.
 */
public class c {

    private static final c INSTANCE = new c();

    private CameraManager cameraManager;
    private String cameraId;
    private boolean on;

    public static c a() {
        return INSTANCE;
    }

    public synchronized void b() {
        if (cameraId != null) {
            return;
        }
        try {
            cameraManager = (CameraManager) b_2.a().getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    return;
                }
            }
        } catch (Exception e) {
            com.ihs.commons.f.e.d("flashlight init failed: " + e);
        }
    }

    public synchronized void c() {
        b();
        if (cameraId != null && torch(true)) {
            on = true;
        }
    }

    public synchronized void d() {
        if (cameraId != null && torch(false)) {
            on = false;
        }
    }

    public synchronized boolean e() {
        return on;
    }

    public synchronized void f() {
        d();
        cameraId = null;
    }

    private boolean torch(boolean enabled) {
        try {
            cameraManager.setTorchMode(cameraId, enabled);
            return true;
        } catch (Exception e) {
            com.ihs.commons.f.e.d("torch failed: " + e);
            return false;
        }
    }
}

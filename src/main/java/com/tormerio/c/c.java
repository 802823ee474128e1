package com.tormerio.c;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.tormerio.app.framework.AppContext;

/**
 * Camera torch (flashlight) helper: a() the instance, b() turn on, c() whether the last turn-on
 * worked, d() turn off, e() whether the torch is on, f() release the camera.
 */
public class c {

    private static c instance;

    private String cameraId;
    private boolean on = false;
    private boolean turnOnSucceeded = false;

    public static synchronized c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    private CameraManager cameraManager() {
        return (CameraManager) AppContext.getContext().getSystemService(Context.CAMERA_SERVICE);
    }

    private String findTorchCamera(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flash == null || flash) {
                return id;
            }
        }
        return null;
    }

    /** Turns the torch on; throws when there is no camera with a flash or it is busy. */
    public void b() throws Exception {
        turnOnSucceeded = false;
        CameraManager manager = cameraManager();
        if (cameraId == null) {
            cameraId = findTorchCamera(manager);
        }
        if (cameraId == null) {
            throw new IllegalStateException("no camera with a flash");
        }
        manager.setTorchMode(cameraId, true);
        on = true;
        turnOnSucceeded = true;
    }

    public boolean c() {
        return turnOnSucceeded;
    }

    public void d() {
        if (cameraId != null && on) {
            try {
                cameraManager().setTorchMode(cameraId, false);
            } catch (Exception ignored) {
            }
        }
        on = false;
    }

    public boolean e() {
        return on;
    }

    public void f() {
        if (!on) {
            cameraId = null;
            turnOnSucceeded = false;
        }
    }
}

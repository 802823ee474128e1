package com.tormerio.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.tormerio.app.framework.AppContext;

/**
 * Camera torch (flashlight) helper.
 */
public class Flashlight {

    private static Flashlight instance;

    private String cameraId;
    private boolean on = false;
    private boolean turnOnSucceeded = false;

    public static synchronized Flashlight getInstance() {
        if (instance == null) {
            instance = new Flashlight();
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
    public void turnOn() throws Exception {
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

    public boolean isTurnOnSucceeded() {
        return turnOnSucceeded;
    }

    public void turnOff() {
        if (cameraId != null && on) {
            try {
                cameraManager().setTorchMode(cameraId, false);
            } catch (Exception ignored) {
            }
        }
        on = false;
    }

    public boolean isOn() {
        return on;
    }

    public void release() {
        if (!on) {
            cameraId = null;
            turnOnSucceeded = false;
        }
    }
}

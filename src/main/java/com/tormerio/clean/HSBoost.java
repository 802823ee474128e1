package com.tormerio.clean;

/**
 * One item a scan finds or a clean handles: either an app (memory, cache, residual folder) or a
 * single file.
 */
public class HSBoost {

    private HSBoostApp app;
    private HSBoostFile file;

    public HSBoost(HSBoostApp app) {
        this.app = app;
    }

    public HSBoost(HSBoostFile file) {
        this.file = file;
    }

    public HSBoostApp getApp() {
        return app;
    }

    public HSBoostFile getFileInfo() {
        return file;
    }
}

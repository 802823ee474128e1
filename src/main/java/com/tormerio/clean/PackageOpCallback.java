package com.tormerio.clean;

/**
 * Progress of a per-package operation (force stop, clear cache) handed to
 * CleanService.CleanManagerBase.
 */
public interface PackageOpCallback {

    void onFailed(String reason);

    void onProgress(int progress, int total, String packageName);

    void onCompleted();
}

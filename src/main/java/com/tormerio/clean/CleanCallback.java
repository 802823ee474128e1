package com.tormerio.clean;

import java.util.List;

/**
 * Progress and result of a scan or clean, handed to CleanService.CleanManagerBase.
 */
public interface CleanCallback {

    void onProgress(int progress, int total, HSBoost item);

    void onCompleted(List<HSBoost> results, long dataSize);

    class ScanCallback implements CleanCallback {
        @Override
        public void onProgress(int progress, int total, HSBoost item) {
        }

        @Override
        public void onCompleted(List<HSBoost> results, long dataSize) {
        }
    }
}

package com.tormerio.clean;

import java.util.List;

/**
 * Listeners of the clean workers (com.tormerio.clean.scan).
 */
public class CleanListeners {

    public interface CleanItemListener {
        void onProgress(int progress, int total, HSBoost item);

        void onCompleted(List<HSBoost> items, long dataSize);
    }

    public interface PackageOpListener {
        void onFailed(String reason);

        void onProgress(int progress, int total, String packageName);

        void onCompleted();
    }
}

package com.tormerio.clean.service.acc;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.clean.CleanListeners;
import com.tormerio.clean.service.acc.base.AccessibilityStep;
import com.tormerio.clean.service.acc.base.AccessibilityStepProvider;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an accessibility flow over a list of packages: opens each package's app-details settings
 * page and offers every window event to the flow's steps until one reports the package done (or
 * the page times out), then goes on with the next package.
 */
public class AccessibilityFlowService extends AccessibilityService {

    private static final long PACKAGE_TIMEOUT = 8000;

    private static AccessibilityFlowService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> packages;
    private int index;
    private List<AccessibilityStep> steps;
    private CleanListeners.PackageOpListener listener;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onFailed(packages.get(index));
            }
            nextPackage();
        }
    };

    /** The connected service, or null while the user has not enabled it. */
    public static AccessibilityFlowService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        stopFlow();
        instance = null;
        super.onDestroy();
    }

    public void startFlow(List<String> packageNames, AccessibilityStepProvider provider,
                          CleanListeners.PackageOpListener listener) {
        stopFlow();
        this.packages = new ArrayList<>(packageNames);
        this.steps = provider.getHandlers();
        this.listener = listener;
        index = -1;
        nextPackage();
    }

    public void stopFlow() {
        handler.removeCallbacks(timeout);
        packages = null;
    }

    private void nextPackage() {
        handler.removeCallbacks(timeout);
        if (packages == null) {
            return;
        }
        index++;
        if (index >= packages.size()) {
            packages = null;
            performGlobalAction(GLOBAL_ACTION_BACK);
            if (listener != null) {
                listener.onCompleted();
            }
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packages.get(index)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        handler.postDelayed(timeout, PACKAGE_TIMEOUT);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (packages == null || steps == null) {
            return;
        }
        for (AccessibilityStep step : steps) {
            if (Boolean.TRUE.equals(step.handleEvent(event))) {
                DebugLog.log("flow done for " + packages.get(index));
                if (listener != null) {
                    listener.onProgress(index + 1, packages.size(), packages.get(index));
                }
                nextPackage();
                return;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}

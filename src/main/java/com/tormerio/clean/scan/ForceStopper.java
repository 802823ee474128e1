package com.tormerio.clean.scan;

import com.tormerio.clean.CleanListeners;
import com.tormerio.clean.service.acc.AccessibilityFlowService;
import com.tormerio.clean.service.acc.base.AccessibilityStepProvider;
import com.tormerio.clean.service.acc.dialogs.StopFlowProvider;

import java.util.List;

/**
 * Force-stops apps one by one: opens each app's settings page and lets the accessibility service
 * click through the steps of StopFlowProvider.
 */
public class ForceStopper {

    private CleanListeners.PackageOpListener opListener;

    public void setOpListener(CleanListeners.PackageOpListener listener) {
        opListener = listener;
    }

    public void launch(List<String> packageNames) {
        AccessibilityFlowService service = AccessibilityFlowService.getInstance();
        if (service == null) {
            if (opListener != null) {
                opListener.onFailed("accessibility service not enabled");
            }
            return;
        }
        service.startFlow(packageNames, createStepProvider(), opListener);
    }

    public void stopLocal() {
        AccessibilityFlowService service = AccessibilityFlowService.getInstance();
        if (service != null) {
            service.stopFlow();
        }
    }

    protected AccessibilityStepProvider createStepProvider() {
        return new StopFlowProvider();
    }
}

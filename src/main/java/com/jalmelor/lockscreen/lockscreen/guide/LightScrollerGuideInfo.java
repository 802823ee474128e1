/*
 * Brightness guide card that cannot be dismissed and sends a light-scroller event when opened.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;

public class LightScrollerGuideInfo extends GuideInfo {
    public LightScrollerGuideInfo() {
        type = GuideType.TYPE_LIGHT_SCROLLER;
        id = baseIdH;
        // Not dismissible, unlike the base default.
        dismissible = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        EventManager.sendEvent("EVENT_LIGHT_SCROLLER");
        // Each callback clears CleanGuideManager's pending type, so shouldShow rejects this card
        // until prepareCleanOrLight picks it again.
        CleanGuideManager.getInstance().clearPending();
        ResultReporter.report(526, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        CleanGuideManager.getInstance().clearPending();
        ResultReporter.report(526, "Close", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        CleanGuideManager.getInstance().clearPending();
        ResultReporter.report(526, "AutoDismiss", true);
    }
}

/*
 * Clean-apps guide card the user cannot dismiss. Opening broadcasts a clean-app-open event, clears
 * the clean guide manager's pending state and tells the guide manager the guide closed. Dismissing
 * by hand or automatically only clears that pending state. Each path reports a result under code
 * 525.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.util.ResultReporter;

public class CleanAppsCard extends GuideInfo {
    public CleanAppsCard() {
        this.type = GuideType.TYPE_CLEAN_APPS;
        this.id = baseIdG;
        this.dismissible = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();

        com.tormerio.commons.event.EventManager.sendEvent("EVENT_CLEAN_APP_OPEN");
        CleanGuideManager.getInstance().clearPending();
        GuideManager.getInstance().onGuideClosed();

        ResultReporter.report(525, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        CleanGuideManager.getInstance().clearPending();
        ResultReporter.report(525, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        CleanGuideManager.getInstance().clearPending();
        ResultReporter.report(525, "AutoDismiss", true);
    }
}

/*
 * Intruder guide card that reports each outcome and, when opened, shows the intruder guide view.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.view.IntruderGuideView;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContext;

public class IntruderGuideInfo extends GuideInfo {
    public IntruderGuideInfo() {
        type = GuideType.TYPE_INTRUDER_GUIDE;
        id = baseIdD;
    }

    @Override
    public void onOpen() {
        // super records the appearance and closes the guide first; setting the shown flag then
        // makes shouldShow reject this type on every later check.
        super.onOpen();
        new IntruderGuideView(AppContext.getContext()).show();
        LockScreenPrefs.setIntruderGuideShown(true);
        ResultReporter.report(17, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ResultReporter.report(17, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        ResultReporter.report(17, "AutoDismiss", true);
    }
}

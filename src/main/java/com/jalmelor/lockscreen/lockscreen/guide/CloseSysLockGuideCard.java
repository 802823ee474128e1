/*
 * Guide card the user cannot dismiss. When opened, it launches the close-system-lock guide through
 * SystemUtils, tagged "from_lockscreen_guide", and calls applyFlag(false) on the lock screen
 * manager. Manual and automatic dismissal only run the GuideInfo defaults and report a result
 * under code 510.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;

public class CloseSysLockGuideCard extends GuideInfo {

    public CloseSysLockGuideCard() {
        this.type = GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE;
        this.id = baseIdC;
        this.dismissible = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        SystemUtils.openCloseSysLockGuide(com.tormerio.app.framework.AppContext.getContext(), "from_lockscreen_guide");
        LockScreenManager.getInstance().applyFlag(false);
        ResultReporter.report(510, "Open", true);

    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ResultReporter.report(510, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        ResultReporter.report(510, "AutoDismiss", true);
    }
}

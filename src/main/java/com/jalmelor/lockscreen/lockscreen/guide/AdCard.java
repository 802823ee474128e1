/*
 * Ad card on the lock screen. Opening hides the presenter if one is set and reports an open
 * result. Dismissing shows the presenter again, removes the card through dismissCharging and
 * reports two results.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.util.ResultReporter;

public class AdCard extends GuideInfo {

    private GuideView presenter;

    public GuideView getPresenter() {
        return presenter;
    }

    @Override
    public void onOpen() {
        // Presenter may be unset, since nothing here assigns it.
        if (getPresenter() != null) {
            getPresenter().onHide();
        }

        // Neither handler here calls the GuideInfo super implementation, so only the steps written
        // in this class run.
        ResultReporter.report(242, "AD", true);
    }

    @Override
    public void onDismiss() {
        if (getPresenter() != null) {
            getPresenter().onShow();
        }
        NotificationManager.getCurrentInstance().dismissCharging(this);

        ResultReporter.report(241, "AD", true);
        ResultReporter.report(357, "Close", true);
    }
}

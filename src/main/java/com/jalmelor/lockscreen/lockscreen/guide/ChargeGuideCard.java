/*
 * Guide card the user cannot dismiss, which turns speed charging on when opened and off when
 * removed by the user or automatically. Opening also clears the charging-set-shown flag and
 * broadcasts a notification refresh request. Each path reports its own result under code 379.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;

public class ChargeGuideCard extends GuideInfo {
    public ChargeGuideCard() {
        this.type = GuideType.TYPE_CHARGE_GUIDE_VIEW;
        this.id = baseIdF;
        this.dismissible = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();

        LockScreenPrefs.setSpeedCharging(true);

        // The preference and the flag are both set before the refresh event is sent, so the
        // refresh comes after the new values are in place.
        NotificationManager.getCurrentInstance().setChargingSetShown(false);

        com.tormerio.commons.event.EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");

        ResultReporter.report(379, "Open", true);
        ResultReporter.report(360, "Charging", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        LockScreenPrefs.setSpeedCharging(false);

        ResultReporter.report(379, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        LockScreenPrefs.setSpeedCharging(false);

        ResultReporter.report(379, "AutoDismiss", true);
    }
}

/*
 * Charging-view card whose open and dismiss handlers are empty, so neither runs the GuideInfo
 * defaults.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public class ChargingCard extends GuideInfo {
    public ChargingCard() {
        this.type = GuideType.TYPE_CHARGING_VIEW;
        this.id = baseIdA;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onDismiss() {
    }
}

/*
 * Lazily created singleton whose charging callbacks all have empty bodies and whose
 * getChargeHandler always returns null, so ChargingManager's call to onCharging has no effect.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import com.jalmelor.lockscreen.lockscreen.guide.AdCard;

public class ChargingEventHandler {
    public static ChargingEventHandler getInstance() {
        return ChargingEventHandlerHolder.instance;
    }

    private static class ChargingEventHandlerHolder {
        private static final ChargingEventHandler instance = new ChargingEventHandler();
    }

    public AdCard getChargeHandler(){ return null; };

    public void onDischarging(){};
    public void onCharging(){};
    public void onChargingPaused(){};
    public void onChargingResumed(){};


}

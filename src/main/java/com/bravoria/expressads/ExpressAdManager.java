/*
 * Process-wide singleton, created on the first getInstance call, that fronts one ExpressAdFactory.
 * registerPlacements passes placement names to the factory's preload, and getAd asks the factory
 * for a placement's controller.
 */
package com.bravoria.expressads;

import android.content.Context;

import com.bravoria.placement.AdPlacementController;

public class ExpressAdManager {
    private static ExpressAdManager instance = null;
    private boolean initialized = false;

    private ExpressAdFactory adFactory;

    private ExpressAdManager() {
        adFactory = new ExpressAdFactory();
    }

    public synchronized static ExpressAdManager getInstance() {
        if (instance == null) {
            instance = new ExpressAdManager();
        }
        return instance;
    }

    AdPlacementController getAd(Context context, String name) {
        return adFactory.createAd(context, name);
    }

    public void registerPlacements(String... placements) {
        // A null or empty argument list is ignored.
        if (placements != null && placements.length > 0) {
            adFactory.preload(placements);
        }
    }
}

/*
 * Supplies express ad placement controllers: findConfig builds an ExpressAdPlacement from the
 * expressAds config map for the placement, and createAd passes that config to the inherited
 * getLoader.
 */
package com.bravoria.expressads;

import android.content.Context;

import com.bravoria.placement.AdCacheManager;
import com.bravoria.placement.AdPlacementController;
import com.bravoria.placement.PlacementConfig;
import com.tormerio.commons.config.ConfigManager;

import java.util.Map;

/**
 * Creates express ad loaders from the expressAds config.
 */
public class ExpressAdFactory extends AdCacheManager {
    @Override
    protected PlacementConfig findConfig(String placementName) {
        Map config=ConfigManager.getMap("expressAds", placementName);
        return ExpressAdPlacement.create(placementName, config);
    }

    /**
     * Reads the config again on each call rather than caching it.
     */
    AdPlacementController createAd(Context context, String placementName) {
        return getLoader(context, findConfig(placementName));
    }
}

package com.bravoria.placement;

import android.content.Context;

import com.tormerio.app.framework.AppContext;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base AdCacheManager that manages and initiate pre-loader (AdPlacementController) instances  <br>
 * <p><b>IMPORTANT:</b></p>
 * Each of the preload placement shall only have one instance of predefined cache manager
 */
public abstract class AdCacheManager {

    /**
     * Map of registered pre-loader instances
     */
    private HashMap<String, AdPlacementController> loaders;

    /**
     * Name of enabled siteIds, acting as switch for placement (siteId) usage
     * <p>When siteId is not contained in this collection, no pre-loader is returned for it</p>
     */
    private CopyOnWriteArrayList<String> placements;

    public AdCacheManager() {
        loaders = new HashMap<>();
        placements = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns a cache-enabled pre-loader instance for given {@code config}, creating it if needed
     *
     * @param context android context used when a new pre-loader is created
     * @param config  placement config
     * @return a pre-loader instance for given {@code config}. Returns null if config is null or its placement is not enabled.
     * @see #preload(String...)
     */
    public synchronized AdPlacementController getLoader(Context context, PlacementConfig config) {
        // Both the null config and a placement not enabled through preload give null, so a name
        // must be passed to preload before any loader is handed out for it.
        if (config != null && placements.contains(config.getName())) {
            AdPlacementController pool = loaders.get(config.getName());
            if (pool == null) {
                // A loader is created lazily here only for enabled names that preload did not
                // build, for example when their config has no preload section.
                pool = new AdPlacementController(context, config, this);
                loaders.put(config.getName(), pool);
                return pool;
            } else {
                return pool;
            }
        }
        return null;
    }

    /**
     * Search and enable pre-loader instance for give list of {@code siteIds}
     * <p>
     * Search and enbale placement shall only be performed once.
     *
     * @param siteIds placement ids
     */
    public synchronized void preload(String... siteIds) {
        if (siteIds != null && siteIds.length > 0) {
            for (String siteId : siteIds) {
                // A name already enabled is skipped, so calling preload twice with the same id
                // never creates a second controller.
                if (!this.placements.contains(siteId)) {
                    this.placements.add(siteId);
                    if (!loaders.containsKey(siteId)) {
                        PlacementConfig config = findConfig(siteId);
                        // Only configs with a preload section get a controller now; the rest are
                        // still enabled and get one later through getLoader.
                        if (config != null && config.getPreload() != null) {
                            AdPlacementController controller = new AdPlacementController(AppContext.getContext(), config, this);
                            // The key is the config name rather than siteId, so findConfig must
                            // return a config whose name equals the id asked for, or getLoader
                            // will not find it.
                            loaders.put(config.getName(), controller);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sub-class shall override this method to search and return predefined {@link PlacementConfig} based on give {@code name}
     *
     * @param siteId String representing name or site id of the placement
     * @return marshaled {@link PlacementConfig} object, or null if not found
     */
    protected abstract PlacementConfig findConfig(String siteId);
}

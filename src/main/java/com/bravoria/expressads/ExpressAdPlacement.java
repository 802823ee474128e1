/*
 * Parses an express ad placement from a config map. The base PlacementConfig drives parsing. This
 * subclass adds an auto-refresh block and swaps in ExpressPoolConfig, which reads an ad size and
 * flash-button settings and attaches them to each vendor config it builds. create returns null
 * rather than an object for a missing or empty map.
 */
package com.bravoria.expressads;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ExpressVendorConfig;
import com.bravoria.placement.PlacementConfig;
import com.tormerio.commons.utils.MapUtils;

import java.util.Map;

public class ExpressAdPlacement extends PlacementConfig {
    private final int defaultWidth = 300;
    private final int defaultHeight = 250;
    private AutoRefreshConfig autoRefreshConfig;

    protected ExpressAdPlacement(String name, Map<String, ?> map) {
        super(name, map);
    }

    @Override
    protected void applyConfig(String placement, Map<String, ?> config) {
        super.applyConfig(placement, config);
        // Runs after the base parsing. enable and interval are read from the autoRefresh block
        // with false and 10 passed as their fallback values.
        autoRefreshConfig = AutoRefreshConfig.fromMap(MapUtils.getMap(config, "autoRefresh"));
    }

    @Override
    protected PoolConfig createPoolConfig(String placement, Map<String, ?> map) {
        return new ExpressPoolConfig(map, placement);
    }

    AutoRefreshConfig getAutoRefreshConfig() {
        return autoRefreshConfig;
    }

    /**
     * Non-static because loadFields reads the outer class's defaultWidth and defaultHeight.
     */
    public class ExpressPoolConfig extends PoolConfig {
        private ExpressVendorConfig.AdSize size;
        private ExpressVendorConfig.ExpressSettings flashButtonConfig;

        protected ExpressPoolConfig(Map<String, ?> map, String placement) {
            super(map, placement);
        }

        @Override
        protected void loadFields(Map<String, ?> map, String placement) {
            // Size starts at 300 x 250, and a size block can override each side. A negative value
            // falls back to the default, so width -5 and height 0 give 300 x 0.
            int width = 300;
            int height = 250;
            Map<String, ?> sizeMap = MapUtils.getMap(map, "size");
            if (sizeMap != null) {
                width = MapUtils.optInteger(sizeMap, 300, "width");
                if (width < 0) {
                    width = defaultWidth;
                }
                height = MapUtils.optInteger(sizeMap, 250, "height");
                if (height < 0) {
                    height = defaultHeight;
                }
            }
            size = new ExpressVendorConfig.AdSize(width, height);
            Map<String, ?> flashButtonMap = MapUtils.getMap(map, "flashButton");
            // One settings object is shared by every item this pool creates. The fallbacks are
            // flash enabled, no bubbles, maxCount -1 and interval 1000.
            flashButtonConfig = new ExpressVendorConfig.ExpressSettings();
            flashButtonConfig.setEnabled(MapUtils.optBoolean(flashButtonMap, true, "enable"));
            flashButtonConfig.setNeedBubble(MapUtils.optBoolean(flashButtonMap, false, "needBubble"));
            flashButtonConfig.setMaxCount(MapUtils.optInteger(flashButtonMap, -1, "animationCount"));
            flashButtonConfig.setIntervalMillis(MapUtils.optInteger(flashButtonMap, 1000, "animationInterval"));
            // size and flashButtonConfig are set before the base loading runs, because createItem
            // reads both when it builds each item.
            super.loadFields(map, placement);
        }

        @Override
        protected AdConfig createItem(Map<String, ?> itemMap, String placement) {
            // A null from ExpressVendorConfig.create is returned as is, with no settings attached.
            ExpressVendorConfig config = ExpressVendorConfig.create(itemMap, placement, size);
            if (config != null) {
                config.setSettings(flashButtonConfig);
            }
            return config;
        }
    }

    public static class AutoRefreshConfig {
        private final boolean defaultEnabled = false;
        private final int defaultInterval = 10;
        final boolean enabled;
        final int interval;

        private AutoRefreshConfig(Map<String, ?> map) {
            enabled = MapUtils.optBoolean(map, defaultEnabled, "enable");
            interval = MapUtils.optInteger(map, defaultInterval, "interval");
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getInterval() {
            return interval;
        }

        static AutoRefreshConfig fromMap(Map<String, ?> map) {
            return new AutoRefreshConfig(map);
        }
    }

    public static ExpressAdPlacement create(String name, Map<String, ?> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        return new ExpressAdPlacement(name, map);
    }
}

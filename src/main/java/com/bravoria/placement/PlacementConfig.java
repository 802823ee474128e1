/*
 * Turns a placement's raw configuration map into typed settings: the preload strategy and
 * inventory, preemption retry timing, boolean feature flags and a pool of ad configurations. All
 * parsing happens at construction. The constructor calls applyConfig, which parses the nested
 * "preload" and "preemption" maps and builds a PoolConfig through the overridable
 * createPoolConfig. PoolConfig turns the "serialList" and "parallelList" entries into AdConfig
 * objects. It drops entries whose OS-version or region lists exclude the current device, gives
 * each kept item the pool's policy, and sorts each list from highest CPM down.
 */
package com.bravoria.placement;

import android.os.Build;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdPolicy;
import com.tormerio.commons.region.RegionInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.utils.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacementConfig {
    private Map<String, ?> configMap;
    private String name;
    private PoolConfig poolConfig;
    private PreloadConfig preload;
    private PreemptionConfig preemption;
    private boolean deDuplicate;
    private boolean loaderDeDuplicate;
    private boolean preloadOnlyInWifi;
    private boolean packageFilter;
    private boolean preCacheIcon;
    private boolean preCacheImage;

    public boolean getPreCacheImage() {
        return this.preCacheImage;
    }

    public boolean getPreCacheIcon() {
        return this.preCacheIcon;
    }

    public boolean getPackageFilter() {
        return this.packageFilter;
    }

    public boolean getPreloadOnlyInWifi() {
        return this.preloadOnlyInWifi;
    }

    /**
     * May return null, because PreemptionConfig.parse returns null when the config has no
     * "preemption" map.
     */
    public PreemptionConfig getPreemption() {
        return this.preemption;
    }

    public boolean getDeDuplicate() {
        return this.deDuplicate;
    }

    public boolean getLoaderDeDuplicate() {
        return this.loaderDeDuplicate;
    }

    public PoolConfig getPoolConfig() {
        return this.poolConfig;
    }

    /**
     * May return null when the config has no "preload" map, as PreloadConfig.parse does for a null
     * map.
     */
    public PreloadConfig getPreload() {
        return this.preload;
    }

    public String getName() {
        return this.name;
    }

    /**
     * All fields are filled by applyConfig before the constructor returns, so the getters never
     * see a partly parsed state.
     */
    protected PlacementConfig(String name, Map<String, ?> configMap) {
        this.name = name;
        this.configMap = configMap;
        this.applyConfig(this.name, configMap);
    }

    /**
     * Each boolean flag defaults to false when its key is absent. This runs from the superclass
     * constructor, so an override of this method or of createPoolConfig runs before a subclass's
     * own field initializers.
     */
    protected void applyConfig(String placementName, Map<String, ?> config) {
        this.preload = com.bravoria.placement.PlacementConfig.PreloadConfig.parse(MapUtils.getMap(config, "preload"));
        this.preemption = com.bravoria.placement.PlacementConfig.PreemptionConfig.parse(MapUtils.getMap(config, "preemption"));
        this.poolConfig = this.createPoolConfig(placementName, config);
        this.deDuplicate = MapUtils.optBoolean(config, false, new String[]{"deDuplicate"});
        this.loaderDeDuplicate = MapUtils.optBoolean(config, false, new String[]{"loaderDeDuplicate"});
        this.preloadOnlyInWifi = MapUtils.optBoolean(config, false, new String[]{"preloadOnlyInWifi"});
        this.packageFilter = MapUtils.optBoolean(config, false, new String[]{"packageFilter"});
        this.preCacheIcon = MapUtils.optBoolean(config, false, new String[]{"preCacheIcon"});
        this.preCacheImage = MapUtils.optBoolean(config, false, new String[]{"preCacheImage"});
    }

    protected PoolConfig createPoolConfig(String placementName, Map<String, ?> config) {
        return new PoolConfig(config, placementName);
    }

    @Override
    public String toString() {
        return super.toString() + ": { \n\tpreload=" + this.preload + "\n\tpoolConfig=" + this.poolConfig + "\n\tdeDuplicate=" + this.deDuplicate + "\n\tloaderDeDuplicate=" + this.loaderDeDuplicate + "\n\tpreloadOnlyInWifi=" + this.preloadOnlyInWifi + "\n\tpackageFilter=" + this.packageFilter + "\n}";
    }

    // True when the value is not prefixed by any "<key>Filter" entry, or is prefixed by a "<key>Exception" entry.
    private static boolean matchesFilter(Map<String, ?> config, String key, String value) {
        // With key "region" this reads the lists "regionFilter" and "regionException" from the
        // item's map. A non-empty Filter list decides alone, and the Exception list is then never
        // consulted. If both lists are empty or absent, the result is false.
        String filterKey = String.format("%sFilter", key);
        String exceptionKey = String.format("%sException", key);
        value = value.toUpperCase();
        List filterList = MapUtils.getList(config, filterKey);
        List exceptionList = MapUtils.getList(config, exceptionKey);
        // Returns false as soon as an entry is a prefix of the value, and true after all entries
        // fail to match. Non-String entries are skipped. For example, with osVersionFilter ["13",
        // "14"], version "14.1" returns false and version "12" returns true.
        if(filterList != null && filterList.size() > 0) {
            Iterator filterIterator = filterList.iterator();

            Object filterEntry;
            do {
                if(!filterIterator.hasNext()) {
                    return true;
                }

                filterEntry = filterIterator.next();
            } while(!(filterEntry instanceof String) || !value.startsWith(((String)filterEntry).toUpperCase(Locale.US)));

            return false;
        } else {
            // Returns true only when some String exception entry is a prefix of the value. For
            // example, regionException ["CN"] returns true for "CN" and false for "US".
            if(exceptionList != null && exceptionList.size() > 0) {
                Iterator exceptionIterator = exceptionList.iterator();

                Object exceptionEntry;
                do {
                    if(!exceptionIterator.hasNext()) {
                        return false;
                    }

                    exceptionEntry = exceptionIterator.next();
                } while(!(exceptionEntry instanceof String) || !value.startsWith(((String)exceptionEntry).toUpperCase(Locale.US)));

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A true result makes buildItems skip the item. The OS check runs first, and the region check
     * runs only when it returns false. A null country code is treated as an empty string, so
     * toUpperCase is never called on null.
     */
    private static boolean isExcludedDevice(Map<String, ?> config) {
        String region = RegionInfo.getInstance().getCountryCode();
        region = region != null?region.toUpperCase():"";
        return matchesFilter(config, "osVersion", Build.VERSION.RELEASE) || matchesFilter(config, "region", region);
    }

    public static class PreemptionConfig {
        private int roundGapInSecond;
        private int maxRetryNumber;
        private int startDelayInSecond;
        private boolean enable;

        /**
         * Negative values are replaced by the same defaults used for missing keys: 20 for round
         * gap, 5 for retries and 0 for start delay. Zero is kept as it is.
         */
        private PreemptionConfig(Map<String, ?> config) {
            this.roundGapInSecond = MapUtils.optInt(config, 20, new String[]{"roundGapInSecond"});
            this.roundGapInSecond = this.roundGapInSecond < 0?20:this.roundGapInSecond;
            this.maxRetryNumber = MapUtils.optInt(config, 5, new String[]{"maxRetryNumber"});
            this.maxRetryNumber = this.maxRetryNumber < 0?5:this.maxRetryNumber;
            this.startDelayInSecond = MapUtils.optInt(config, 0, new String[]{"startDelayInSecond"});
            this.startDelayInSecond = this.startDelayInSecond < 0?0:this.startDelayInSecond;
            this.enable = MapUtils.optBoolean(config, false, new String[]{"enable"});
        }

        public int getRoundGapInSecond() {
            return this.roundGapInSecond;
        }

        public int getMaxRetryNumber() {
            return this.maxRetryNumber;
        }

        public int getStartDelayInSecond() {
            return this.startDelayInSecond;
        }

        static PreemptionConfig parse(Map<String, ?> config) {
            return config == null?null:new PreemptionConfig(config);
        }

        public boolean isEnable() {
            return this.enable;
        }
    }

    public static class PreloadConfig {
        private PreloadConfig.PreloadStrategy strategy;
        private int inventory;

        public PreloadConfig.PreloadStrategy getStrategy() {
            return this.strategy;
        }

        public int getInventory() {
            return this.inventory;
        }

        static PreloadConfig parse(Map<String, ?> config) {
            return config == null?null:new PreloadConfig(config);
        }

        /**
         * A missing "strategy" key reads as an empty string, which fromString maps to MANUAL, so
         * the first assignment is always overwritten with MANUAL or a matching constant. A
         * negative inventory is raised to 0.
         */
        private PreloadConfig(Map<String, ?> config) {
            this.strategy = PreloadStrategy.MANUAL;
            this.strategy = PreloadStrategy.fromString(MapUtils.optString(config, "", new String[]{"strategy"}));
            this.inventory = MapUtils.optInt(config, 0, new String[]{"inventory"});
            this.inventory = this.inventory < 0?0:this.inventory;
        }

        @Override
        public String toString() {
            return super.toString() + ": {\n\tinventory=" + this.inventory + "\n\tstrategy=" + this.strategy + "\n}";
        }

        public static enum PreloadStrategy {
            SESSION, APP, MANUAL, INITIATIVE;

            private static final HashMap<String, PreloadStrategy> BY_NAME = new HashMap<>();

            private PreloadStrategy() {
            }

            /**
             * Matching ignores case because the input is upper-cased with Locale.US against the
             * upper-cased constant names. So "session" gives SESSION, while null or an unknown
             * name such as "daily" gives MANUAL.
             */
            public static PreloadStrategy fromString(String value) {
                PreloadStrategy result = MANUAL;
                if(value != null) {
                    PreloadStrategy found;
                    if((found = BY_NAME.get(value.toUpperCase(Locale.US))) == null) {
                        return result;
                    }

                    result = found;
                }

                return result;
            }

            static {
                PreloadStrategy[] strategies;
                int count = (strategies = values()).length;

                for(int index = 0; index < count; ++index) {
                    PreloadStrategy strategy;
                    BY_NAME.put((strategy = strategies[index]).toString().toUpperCase(), strategy);
                }

            }
        }
    }

    public static class PoolConfig {
        private List<AdConfig> serialList;
        private List<AdConfig> parallelList;
        private int parallelCount;
        private int tempInventoryTime;
        private AdPolicy policy;
        private String placementName;

        /**
         * The policy and placementName must be set before loadFields, because buildItems reads
         * both while creating each item.
         */
        protected PoolConfig(Map<String, ?> config, String placementName) {
            this.placementName = placementName;
            this.policy = AdPolicy.fromMap(MapUtils.getMap(config, "policy"));
            this.loadFields(config, placementName);
        }

        protected void loadFields(Map<String, ?> config, String placementName) {
            this.serialList = this.buildItems(config, "serialList");
            this.parallelList = this.buildItems(config, "parallelList");
            this.parallelCount = MapUtils.optInt(config, 0, new String[]{"parallelCount"});
            this.tempInventoryTime = MapUtils.optInt(config, 0, new String[]{"tempInventoryTime"});
            // A missing, zero or negative parallelCount is derived from the filtered parallel list
            // as size divided by 3, rounded, with a minimum of 1. For example, 7 items give
            // round(2.33) = 2, 5 items give round(1.67) = 2, and 0 or 2 items give 1.
            if(this.parallelCount <= 0) {
                int rounded = Math.round((float)this.parallelList.size() / 3.0F);
                this.parallelCount = rounded <= 0?1:rounded;
                if(Logger.isDebugEnabled()) {
                    Logger.debug("AcdAd-Test", "ParallelCount: " + this.parallelCount);
                }
            }

        }

        /**
         * Subclasses can override this to build other AdConfig types. A null result drops the
         * entry.
         */
        protected AdConfig createItem(Map<String, ?> itemConfig, String placementName) {
            return AdConfig.create(itemConfig, placementName);
        }

        /**
         * Always returns a list and never null: a missing or empty key yields an empty list. Every
         * entry must be a Map, because the cast on a non-Map entry throws ClassCastException.
         */
        private List<AdConfig> buildItems(Map<String, ?> config, String key) {
            List rawList;
            List entries = (rawList = MapUtils.getList(config, key)) != null && rawList.size() > 0?rawList:null;
            ArrayList items = new ArrayList();
            if(entries != null) {
                Iterator iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map itemConfig = (Map)iterator.next();
                    if(!PlacementConfig.isExcludedDevice(itemConfig)) {
                        AdConfig item;
                        if((item = this.createItem(itemConfig, this.placementName)) != null) {
                            // Every kept item shares this pool's single policy object.
                            item.setPolicy(this.policy);
                            items.add(item);
                        }
                    }
                }
            }

            // Sorts by CPM from highest to lowest. Collections.sort is stable, so items with equal
            // CPM keep their order from the config. For example, CPMs 1, 5, 3 become 5, 3, 1.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return this.compareCpm((AdConfig)first, (AdConfig)second);
                }

                public int compareCpm(AdConfig first, AdConfig second) {
                    return second.getCpm() == first.getCpm()?0:(second.getCpm() > first.getCpm()?1:-1);
                }
            });
            return items;
        }

        public List<AdConfig> getSerialList() {
            return this.serialList;
        }

        public List<AdConfig> getParallelList() {
            return this.parallelList;
        }

        public int getParallelCount() {
            return this.parallelCount;
        }

        public int getTempInventoryTime() {
            return this.tempInventoryTime;
        }

        @Override
        public String toString() {
            return super.toString() + ": { \n\tparallelCount=" + this.parallelCount + "\n\ttempInventoryTime=" + this.tempInventoryTime + "\n\tparallelList=" + this.parallelList + "\n\tserialList=" + this.serialList + "\n}";
        }
    }
}

/*
 * Holds one ad source's loading settings, built from a remote config map by create and fillBuilder
 * through AdConfigBuilder. The builder writes straight into a single AdConfig and clamps
 * out-of-range numbers, and build returns null unless an adapter and an id array were set. The
 * country-specific cpm lookup, the content-type mask and the id key are derived here. The policy
 * is attached separately through setPolicy, so getPolicy may return null.
 */
package com.bravoria.adadapter;

import com.tormerio.commons.utils.MapUtils;
import com.tormerio.commons.region.RegionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfig implements Cloneable
{

    /**
     * Codes 0, 1 and 2 are looked up by their string form.
     */
    public static enum NetworkType
    {
        ALL(0), ONLY_WIFI(1), ONLY_NOT_WIFI(2);

        private int value;
        private static final HashMap<String, NetworkType> lookup;
        static {
            lookup = new HashMap<String, NetworkType>();
            for (NetworkType adType : NetworkType.values()) {
                lookup.put(String.valueOf(adType.value), adType);
            }
        }

        NetworkType(int value) {
            this.value = value;
        }

        /**
         * Null or unknown codes give ALL; for example, "1" gives ONLY_WIFI and "wifi" gives ALL.
         */
        public static NetworkType fromCode(String code) {
            NetworkType real = DEFAULT_NETWORK_TYPE;
            if (code != null) {
                real = lookup.get(code);
                real = real == null ? DEFAULT_NETWORK_TYPE : real;
            }
            return real;
        }
    }

    private static final NetworkType DEFAULT_NETWORK_TYPE = NetworkType.ALL;

    private String[] ids = null;
    private AdapterConfig adapterConfig;
    private float cpm = 0.f;
    private AdPolicy policy;
    private int countPerLoad = 1;
    private int loadCount = 1;
    private NetworkType networkType = DEFAULT_NETWORK_TYPE;
    private float priceRatio = 1.0f;
    private String uiStyle = "";
    private Map<String, Object> extras = new HashMap<String, Object>();
    /**
     * A bit mask of AdContentType ordinals; the default 1 | 2 = 3 accepts both app and content
     * ads.
     */
    private int adContentType = AdAdapter2.AdContentType.APP.ordinal() | AdAdapter2.AdContentType.CONTENT.ordinal();
    private String placement = "null";
    private String contentUrl = "";
    /**
     * When the keys are absent, fillBuilder defaults flashEnable to false, flashCount to -1 and
     * flashInterval to 1000.
     */
    private boolean flashEnable;
    private int flashCount;
    private long flashInterval;


    public String getPlacement()
    {
        return placement;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    public void setPolicy(AdPolicy policy)
    {
        this.policy = policy;
    }

    /**
     * Each setter writes into the same AdConfig held by the builder, and build hands out that
     * object itself rather than a copy, so using the builder after build changes the returned
     * config.
     */
    public static class AdConfigBuilder
    {
        protected final AdConfig config;
        /**
         * For subclasses that start from an existing AdConfig; the no-argument form starts from
         * the defaults.
         */
        protected AdConfigBuilder(AdConfig config)
        {
            this.config = config;
        }

        AdConfigBuilder()
        {
            this(new AdConfig());
        }

        public AdConfigBuilder setIds(String... ids)
        {
            this.config.ids = ids;

            return this;
        }

        public AdConfigBuilder setAdapter(String adapterName)
        {
            // Creating the AdapterConfig uppercases the name and resolves the adapter class at
            // once.
            this.config.adapterConfig = new AdapterConfig(adapterName);
            return this;
        }

        public AdConfigBuilder setContentUrl(String url)
        {
            this.config.contentUrl = url;
            return this;
        }

        public AdConfigBuilder setCpm(float cpm)
        {
            // A negative cpm is stored as 0.
            if (cpm < 0)
            {
                this.config.cpm = 0;
            } else
            {
                this.config.cpm = cpm;
            }
            return this;
        }

        public AdConfigBuilder setCountPerLoad(int countPerLoad)
        {

            // Values below 1, including 0, are stored as 1; setLoadCount applies the same rule.
            if (countPerLoad < 1)
            {
                this.config.countPerLoad = 1;
            } else
            {
                this.config.countPerLoad = countPerLoad;
            }
            return this;
        }

        public AdConfigBuilder setLoadCount(int loadCount)
        {

            if (loadCount < 1)
            {
                this.config.loadCount = 1;
            } else
            {
                this.config.loadCount = loadCount;
            }
            return this;
        }


        public AdConfigBuilder setPriceRatio(float pricingRatio)
        {
            // Negative ratios fall back to 1.0, the field's default, not to 0.
            if (pricingRatio < 0)
            {
                this.config.priceRatio = 1.0f;
            } else
            {
                this.config.priceRatio = pricingRatio;
            }
            return this;
        }


        public AdConfigBuilder setNetworkType(NetworkType networkType) {
            this.config.networkType = networkType;
            return this;
        }

        public AdConfigBuilder setContentType(int adContentType)
        {
            this.config.adContentType = adContentType;
            return this;
        }

        public AdConfigBuilder setUiStyle(String uiStyle)
        {
            this.config.uiStyle = uiStyle;
            return this;
        }

        public AdConfigBuilder setPlacement(String placement)
        {
            this.config.placement = placement;
            return this;
        }

        public AdConfigBuilder setFlashEnable(boolean enable) {
            this.config.flashEnable = enable;
            return this;
        }

        public AdConfigBuilder setFlashCount(int count) {
            this.config.flashCount = count;
            return this;
        }

        public AdConfigBuilder setFlashInterval(int millis) {
            this.config.flashInterval = millis;
            return this;
        }

        public AdConfig build()
        {
            // Null unless both the adapter and the id array were set; an empty id array still
            // passes.
            return (config.adapterConfig == null || config.ids == null) ? null : config;
        }
    }

    public static AdConfig create(Map<String, ?> config, String placement)
    {
        AdConfigBuilder builder = new AdConfigBuilder();
        fillBuilder(builder, config, placement);
        return builder.build();
    }

    /**
     * Reads each setting with a default. Since setAdapter always runs, a missing id list is what
     * makes build return null.
     */
    protected static void fillBuilder(AdConfigBuilder builder, Map<String, ?> config, String placement)
    {
        builder.setAdapter(MapUtils.optString(config, "", "adType"));
        builder.setContentUrl(MapUtils.optString(config, "", "contentUrl"));
        List ids = MapUtils.getList(config, "ids");
        // Non-string entries are dropped, so a list with no strings gives an empty array, which
        // build still accepts.
        if (ids != null)
        {
            List<String> idList = new ArrayList<String>();
            for (Object id : ids)
            {
                if (id instanceof String)
                {
                    idList.add((String) id);
                }
            }
            String[] idArray = new String[idList.size()];
            builder.setIds(idList.toArray(idArray));
        }
        String current = RegionInfo.getInstance().getCountryCode();
        // Looks up cpmInfo, then the uppercase country, then cpm, with -1 as a not-found marker,
        // and then falls back to cpmInfo, Others, cpm with a default of 0. For example, country
        // "de" with only an Others entry of 2.5 gives 2.5. A null country searches under an empty
        // key first.
        float cpm = MapUtils.getFloat(config, -1f, "cpmInfo", current != null ? current.toUpperCase() : "", "cpm");
        cpm = cpm != -1 ? cpm : MapUtils.getFloat(config, 0f, "cpmInfo", "Others", "cpm");
        builder.setCpm(cpm);
        builder.setCountPerLoad(MapUtils.getInt(config, 1, "countPerLoad"));
        builder.setLoadCount(MapUtils.getInt(config, 1, "loadCount"));
        builder.setNetworkType(NetworkType.fromCode(MapUtils.getString(config, "networkType")));
        builder.setPriceRatio(MapUtils.getFloat(config, 1f, "priceRatio"));
        builder.setUiStyle(MapUtils.optString(config, "", "uiStyle"));
        builder.setPlacement(placement);
        builder.setFlashEnable(MapUtils.getBoolean(config, false, "flashEnable"));
        builder.setFlashCount(MapUtils.getInt(config, -1, "flashCount"));
        builder.setFlashInterval(MapUtils.getInt(config, 1000, "flashInterval"));
        // The whole raw map is copied into extras, including the keys already parsed above.
        builder.config.extras.putAll(config);
        // Reads adContentType then adTypeFilter, ignoring case: "app" gives 1, "link" gives 2, and
        // "both", empty or any other text gives 3.
        String contentTypeFilter = MapUtils.optString(config, "", "adContentType", "adTypeFilter");
        if (contentTypeFilter.equalsIgnoreCase("app"))
        {
            builder.setContentType(AdAdapter2.AdContentType.APP.ordinal());
        } else if (contentTypeFilter.equalsIgnoreCase("link"))
        {
            builder.setContentType(AdAdapter2.AdContentType.CONTENT.ordinal());
        } else if (contentTypeFilter.equalsIgnoreCase("both"))
        {
            builder.setContentType(AdAdapter2.AdContentType.APP.ordinal() | AdAdapter2.AdContentType.CONTENT.ordinal());
        } else
        {
            builder.setContentType(AdAdapter2.AdContentType.APP.ordinal() | AdAdapter2.AdContentType.CONTENT.ordinal());
        }
    }

    /**
     * True when every bit of contentType is set in the mask. For example, mask 1 with query 2
     * gives 1 & 2 = 0, which is false, while mask 3 accepts 1, 2 and 3. A query of 0 always
     * matches.
     */
    public boolean matchesContentType(int contentType)
    {
        return (this.adContentType & contentType) == contentType;
    }

    public int getCountPerLoad()
    {
        return countPerLoad;
    }

    public int getLoadCount()
    {
        return loadCount;
    }

    public AdapterConfig getAdapterConfig()
    {
        return adapterConfig;
    }

    public float getCpm()
    {
        return cpm;
    }

    public String[] getIds()
    {
        return ids;
    }

    /**
     * Joins the ids as "_{id}" pieces and drops the leading underscore; for example, {a, b} gives
     * "{a}_{b}". Null or empty ids give an empty string.
     */
    public String getIdKey() {
        String key = "";
        if (ids != null && ids.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                sb.append("_{" + id + "}");
            }
            sb.deleteCharAt(0);
            key = sb.toString();
        }
        return key;
    }

    public Map<String, Object> getExtras()
    {
        return extras;
    }

    /**
     * These delegates assume adapterConfig is set, which build guarantees for the configs it
     * returns.
     */
    public Class<?> getAdapterClass()
    {
        return adapterConfig.getAdapterClass();
    }

    public int getExpireTime()
    {
        return adapterConfig.getExpireTime();
    }

    public String getAdapterName()
    {
        return adapterConfig.getAdapterName();
    }

    public void setTiming(int expireTime, int frequencyCap, int frequencyTime)
    {
        adapterConfig.setTiming(expireTime, frequencyCap, frequencyTime);
    }

    public AdPolicy getPolicy()
    {
        return this.policy;
    }

    @Override
    public String toString()
    {
        // Labels 1, 2 and 3 as App, Link and Both; any other mask prints as its number.
        String acType = String.valueOf(adContentType);
        if (adContentType == AdAdapter2.AdContentType.APP.ordinal())
        {
            acType = "App";
        } else if (adContentType == AdAdapter2.AdContentType.CONTENT.ordinal())
        {
            acType = "Link";
        } else if (adContentType == (AdAdapter2.AdContentType.APP.ordinal() | AdAdapter2.AdContentType.CONTENT.ordinal()))
        {
            acType = "Both";
        }
        return super.toString() + ": { \n\tadType=" + adapterConfig + "\n\tcpm=" + cpm + "\n\tids=" + String.valueOf(Arrays.asList(ids))
                + "\n\tloadCount=" + loadCount + "\n\tcountPerLoad=" + countPerLoad + "\n\tnetworkType=" + networkType + "\n\tpriceRatio=" + priceRatio
                + "\n\tadContentType=" + acType + "\n\tuiStyle=" + uiStyle + "\n}";
    }
}

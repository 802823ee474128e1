/*
 * Names one ad adapter, resolves its class and holds local timing defaults, which remote config
 * can override per adapter under adAdapter and the lowercase adapter name. It is Serializable so
 * that FrequencyChecker can pass it inside a Bundle.
 */
package com.bravoria.adadapter;

import com.tormerio.commons.config.ConfigManager;

import java.io.Serializable;
import java.util.Locale;

public class AdapterConfig implements Serializable
{
    private int expireTime;
    private int frequencyCap;
    private int frequencyTime;
    private String adapterName;
    private Class<?> adapterClass;

    protected void setTiming(int expireTime, int frequencyCap, int frequencyTime)
    {
        this.expireTime = expireTime;
        this.frequencyCap = frequencyCap;
        this.frequencyTime = frequencyTime;
    }

    public Class<?> getAdapterClass()
    {
        return adapterClass;
    }

    /**
     * A negative remote value falls back to the local field; for example, local 3600 with remote
     * -1 gives 3600. getFrequencyTime works the same way.
     */
    public int getExpireTime()
    {
        int configTime = ConfigManager.getInt(expireTime, "adAdapter", adapterName.toLowerCase(Locale.US), "expireTime");
        return configTime >= 0 ? configTime : expireTime;
    }

    /**
     * Unlike the two time getters, this returns the remote cap as is, negative values included.
     */
    public int getFrequencyCap()
    {
        return ConfigManager.getInt(frequencyCap, "adAdapter", adapterName.toLowerCase(Locale.US), "frequencyCap");
    }

    public int getFrequencyTime()
    {
        int configTime = ConfigManager.getInt(frequencyTime, "adAdapter", adapterName.toLowerCase(Locale.US), "frequencyTime");
        return configTime >= 0 ? configTime : frequencyTime;
    }

    public String getAdapterName()
    {
        return adapterName;
    }

    /**
     * @param adapterName adapter id，忽略大小写
     */
    public AdapterConfig(String adapterName)
    {
        // Stored uppercase with Locale.US, while the class is loaded by the name as given; a null
        // name throws.
        this.adapterName = adapterName.toUpperCase(Locale.US);
        this.adapterClass = AdapterClassLoader.loadAdapterClass(adapterName);
    }

    @Override
    public String toString()
    {
        return "name  " + getAdapterName() + "adapterClass  " + (adapterClass == null ? "null" : adapterClass) +
                "liveTime  " + getExpireTime() + "frequencyCap  " + getFrequencyCap() + "frequencyTime  " + getFrequencyTime();
    }
}

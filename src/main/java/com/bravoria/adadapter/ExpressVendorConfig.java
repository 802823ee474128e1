/*
 * Extends AdConfig with an ad size and a mutable settings object for express ads. create fills an
 * ExpressBuilder from a map and placement through the inherited fillBuilder, sets the size, and
 * casts the built config back to this type.
 */
package com.bravoria.adadapter;

import java.util.Map;

public class ExpressVendorConfig extends AdConfig {
    private static final AdSize DEFAULT_SIZE = new AdSize(300, 250);
    private AdSize size = DEFAULT_SIZE;

    public AdSize getSize() {
        return size;
    }

    public static class AdSize {
        private int width;
        private int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    protected ExpressVendorConfig() {
    }

    public static class ExpressBuilder extends AdConfigBuilder {
        ExpressBuilder() {
            super(new ExpressVendorConfig());
        }

        public ExpressBuilder setSize(AdSize size) {
            ((ExpressVendorConfig) config).size = size;
            return this;
        }
    }

    /**
     * Not touched by create; each config keeps its own default settings unless setSettings
     * replaces them.
     */
    private ExpressSettings settings = new ExpressSettings();

    /**
     * The defaults are enabled, no bubbles, maxCount -1 and a 1000 ms interval.
     */
    public static class ExpressSettings {
        private boolean enabled = true;
        private boolean needBubble = false;
        private int maxCount = -1;
        private long intervalMillis = 1000;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isNeedBubble() {
            return needBubble;
        }

        public void setNeedBubble(boolean needBubble) {
            this.needBubble = needBubble;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public long getIntervalMillis() {
            return intervalMillis;
        }

        public void setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }
    }

    public ExpressSettings getSettings() {
        return settings;
    }

    public void setSettings(ExpressSettings settings) {
        this.settings = settings;
    }

    public static ExpressVendorConfig create(Map<String, ?> map, String placement, AdSize size) {
        ExpressBuilder builder = new ExpressBuilder();
        fillBuilder(builder, map, placement);
        // A null size is stored as null and does not fall back to the 300x250 default.
        builder.setSize(size);
        return (ExpressVendorConfig) builder.build();
    }
}

package com.tormerio.weather;

/**
 * Weather conditions the weather service reports, by name.
 */
public enum Condition {
    SUNNY, CLEAR, PARTLY_CLOUDY, MOSTLY_CLOUDY, CLOUDY, OVERCAST, WINDY,
    DRIZZLE, RAIN, CHANCE_OF_RAIN, SHOWERS,
    STORM, CHANCE_OF_STORM,
    SNOW, CHANCE_OF_SNOW, FLURRIES, CHANCE_OF_FLURRY,
    SLEET, RAIN_SNOW, CHANCE_OF_SLEET,
    HAZY, SMOKE, FOG, MIST, DUST,
    THUNDERSTORM, CHANCE_OF_THUNDERSTORM, SCATTERED_THUNDERSTORM,
    UNKNOWN;

    /**
     * The condition with the given name; UNKNOWN for a missing or unknown name.
     */
    public static Condition parse(String name) {
        if (name != null) {
            try {
                return valueOf(name.trim().toUpperCase(java.util.Locale.US));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return UNKNOWN;
    }
}

package com.tormerio.weather;

public interface WeatherQueryListener {
    /**
     * Called on the main thread; the info is null when the query failed.
     */
    void onQueryFinished(boolean success, WeatherInfo info);
}

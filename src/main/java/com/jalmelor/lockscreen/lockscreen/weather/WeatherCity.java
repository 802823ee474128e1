package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.ContentValues;
import android.database.Cursor;

import com.tormerio.weather.WeatherInfo;

/**
 * One row of the provider's city table. Cities sort with the local (current location) city
 * first, then in the order they were added; two cities are equal when their row ids are.
 */
public class WeatherCity implements Comparable<WeatherCity> {
    private long id = -1;
    private String queryId;
    private String displayName;
    private String weatherJson;
    private long lastQueryTime = -1;
    private boolean needsUpdate;
    private boolean isLocal;
    private WeatherInfo weather;

    /**
     * Reads the columns the cursor has; the others keep their defaults.
     */
    public WeatherCity(Cursor cursor) {
        int column;
        if ((column = cursor.getColumnIndex("_id")) >= 0) id = cursor.getLong(column);
        if ((column = cursor.getColumnIndex("queryId")) >= 0) queryId = cursor.getString(column);
        if ((column = cursor.getColumnIndex("displayName")) >= 0) displayName = cursor.getString(column);
        if ((column = cursor.getColumnIndex("weather")) >= 0) weatherJson = cursor.getString(column);
        if ((column = cursor.getColumnIndex("lastQueryTime")) >= 0) lastQueryTime = cursor.getLong(column);
        if ((column = cursor.getColumnIndex("needsUpdate")) >= 0) needsUpdate = cursor.getInt(column) != 0;
        if ((column = cursor.getColumnIndex("isLocal")) >= 0) isLocal = cursor.getInt(column) != 0;
    }

    /**
     * A city freshly queried now.
     */
    public WeatherCity(WeatherInfo weather, boolean isLocal) {
        this.weather = weather;
        this.queryId = weather.getQueryId();
        this.displayName = weather.getDisplayName();
        this.weatherJson = weather.toJson();
        this.lastQueryTime = System.currentTimeMillis();
        this.isLocal = isLocal;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("queryId", queryId);
        values.put("displayName", displayName);
        values.put("weather", weatherJson);
        values.put("lastQueryTime", lastQueryTime);
        values.put("needsUpdate", needsUpdate ? 1 : 0);
        values.put("isLocal", isLocal ? 1 : 0);
        return values;
    }

    /**
     * Parses the stored weather text.
     */
    public WeatherCity loadWeather() {
        weather = WeatherInfo.fromJson(weatherJson);
        return this;
    }

    public WeatherInfo getWeather() {
        return weather;
    }

    public long getId() {
        return id;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The display name up to its first comma: "Paris, France" gives "Paris".
     */
    public String getName() {
        if (displayName == null) {
            return "";
        }
        int comma = displayName.indexOf(',');
        return comma > 0 ? displayName.substring(0, comma) : displayName;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isCurrentLocation() {
        return isLocal;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public long getLastQueryTime() {
        return lastQueryTime;
    }

    @Override
    public int compareTo(WeatherCity other) {
        if (isLocal != other.isLocal) {
            return isLocal ? -1 : 1;
        }
        return Long.compare(id, other.id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WeatherCity && ((WeatherCity) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}

package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataProviderTest {

    private int count(ContentResolver resolver) {
        try (Cursor c = resolver.query(WeatherDataProvider.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addingAndDeletingACityChangesTheTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("queryId", "q-paris");
        values.put("displayName", "Paris");
        resolver.insert(WeatherDataProvider.CONTENT_URI, values);
        assertEquals(1, count(resolver));

        assertEquals(0, resolver.delete(WeatherDataProvider.CONTENT_URI, "queryId=?", new String[]{"q-nowhere"}));
        assertEquals(1, resolver.delete(WeatherDataProvider.CONTENT_URI, "queryId=?", new String[]{"q-paris"}));
        assertEquals(0, count(resolver));
    }
}

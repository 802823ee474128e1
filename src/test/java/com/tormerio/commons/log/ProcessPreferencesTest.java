package com.tormerio.commons.log;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessPreferencesTest {

    @Test
    public void defaultPreferencesAreWrittenAndReadThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        ProcessPreferences preferences = ProcessPreferences.getDefault();

        preferences.putInt("count", 5);
        preferences.putString("name", "owl");

        assertEquals(5, preferences.getInt("count", 0));
        assertEquals("owl", preferences.getString("name", null));
        assertEquals(-1L, preferences.getLong("missing", -1L));
        // the provider stored them in the package's default preferences file
        assertEquals(5, context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getInt("count", 0));
    }
}

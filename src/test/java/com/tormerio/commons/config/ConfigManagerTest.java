package com.tormerio.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void readsShippedConfigAndFallsBackToDefaultForMissingKeys() {
        assertEquals(10, ConfigManager.getInt(99, "System", "SessionEndConfig", "Timeout"));
        assertEquals(99, ConfigManager.getInt(99, "System", "SessionEndConfig", "NoSuchKey"));
        assertEquals("fallback", ConfigManager.getString("fallback", "NoSuchNode", "Timeout"));
        assertTrue(ConfigManager.getList("NoSuchNode").isEmpty());
    }
}

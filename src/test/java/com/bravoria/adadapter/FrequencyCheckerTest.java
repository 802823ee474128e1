package com.bravoria.adadapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrequencyCheckerTest {

    @Test
    public void theCapRefusesALoadPastItsCount() {
        Context context = RuntimeEnvironment.getApplication();
        AdapterConfig config = new AdapterConfig("mopubnative");
        config.setTiming(3600, 2, 5);

        assertTrue(FrequencyChecker.canLoadAd(context, config));
        assertTrue(FrequencyChecker.canLoadAd(context, config));
        assertFalse(FrequencyChecker.canLoadAd(context, config));
    }
}

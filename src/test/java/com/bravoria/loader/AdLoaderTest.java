package com.bravoria.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravoria.adadapter.Ad;
import com.bravoria.expressads.ExpressAdPlacement;
import com.tormerio.commons.log.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private static Map<String, Object> vendor(String unitId, double cpm) {
        Map<String, Object> vendor = new HashMap<>();
        vendor.put("adType", "mopubexpress");
        vendor.put("ids", Collections.singletonList(unitId));
        vendor.put("cpmInfo", Collections.singletonMap("Others", Collections.singletonMap("cpm", cpm)));
        return vendor;
    }

    @Test
    public void aVendorWithNoFillFallsThroughToTheNext() throws Exception {
        Map<String, Object> placement = new HashMap<>();
        placement.put("serialList", Arrays.asList(vendor("", 2.0), vendor("unit-b", 1.0)));
        AdLoader loader = new AdLoader(ExpressAdPlacement.create("Test", placement).getPoolConfig());
        final List<Ad> loaded = new ArrayList<>();
        final ErrorInfo[] finished = {null};
        final boolean[] done = {false};
        loader.setListener(new AdLoaderBase.Listener() {
            @Override
            public void onSuccess(AdLoaderBase source, List<Ad> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onError(AdLoaderBase source, ErrorInfo error) {
                finished[0] = error;
                done[0] = true;
            }
        });

        loader.startLoad(RuntimeEnvironment.getApplication(), false);
        for (int i = 0; i < 300 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(done[0]);
        assertEquals(1, loaded.size());
        assertEquals("unit-b", loaded.get(0).getConfig().getIds()[0]);
        assertEquals(3, finished[0].getCode());
    }
}

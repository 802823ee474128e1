package com.bravoria.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.MopubExpressAdapter.MopubBannerAd;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementControllerTest {

    private static Ad bannerAd(Context context, int expireSeconds) {
        Map<String, Object> item = new HashMap<>();
        item.put("adType", "mopubexpress");
        item.put("ids", Collections.singletonList("unit"));
        AdConfig config = AdConfig.create(item, "Test");
        config.setTiming(expireSeconds, 0, 0);
        return new MopubBannerAd(config, new MoPubView(context));
    }

    @Test
    public void anExpiredAdIsNotHandedOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlacementConfig config = new PlacementConfig("Test", new HashMap<String, Object>());
        AdPlacementController controller = new AdPlacementController(context, config, null);
        Ad expired = bannerAd(context, 0);
        Ad fresh = bannerAd(context, 3600);
        Thread.sleep(5);

        controller.mergeLoadedAds(new java.util.ArrayList<>(Arrays.asList(expired, fresh)));
        List<Ad> taken = controller.takeAds(2);

        assertEquals(1, taken.size());
        assertSame(fresh, taken.get(0));
    }
}

package com.bravoria.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.tormerio.commons.log.ErrorInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FullAdActivityTest {

    @Test
    public void theFullScreenNativeAdOpensWithItsTitleAndCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> item = new HashMap<>();
        item.put("adType", "mopubnative");
        item.put("ids", Collections.singletonList("native-unit"));
        AdAdapter adapter = AdAdapter.createAdapter(context, AdConfig.create(item, "FullAd"));
        final List<Ad> loaded = new ArrayList<>();
        adapter.setListener(new AdAdapter.LoadListener() {
            @Override
            public void onLoadResult(AdAdapter source, List<Ad> ads, ErrorInfo error) {
                if (ads != null) {
                    loaded.addAll(ads);
                }
            }
        });
        adapter.load();
        for (int i = 0; i < 300 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        FullAdActivity.pendingAdapter = (AdAdapter2) loaded.get(0);
        FullAdActivity activity = Robolectric.buildActivity(FullAdActivity.class).setup().get();

        assertEquals("Ad native-unit", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}

package com.bravoria.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.tormerio.commons.config.ConfigManager;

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
    @SuppressWarnings("unchecked")
    public void aClickOnATier2AdOpensTheFullScreenAdWithItsTitleAndItCloses() throws Exception {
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

        // With the tier-2 page on and a container lacking views, a click on the ad opens the page.
        ((Map<String, Object>) ConfigManager.getConfig().get("adAdapter"))
                .put("mopubnative", Collections.singletonMap("Tier2PageInUse", (Object) true));
        try {
            NativeAdContainerView container = new NativeAdContainerView(context);
            FrameLayout content = new FrameLayout(context);
            container.setContentView(content);
            container.fillAd((AdAdapter2) loaded.get(0));
            ((View) content.getParent()).performClick();
        } finally {
            ConfigManager.reload();
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullAdActivity activity = Robolectric.buildActivity(FullAdActivity.class, started).setup().get();

        assertEquals("Ad native-unit", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}

package com.bravoria.expressads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AcbExpressAdViewTest {

    @Test
    public void fuseBannerLoadsFromTheConfiguredVendorAndShowsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] shown = {false};
        AcbExpressAdView adView = new AcbExpressAdView(activity, "Fuse");
        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdShown(AcbExpressAdView view) {
                shown[0] = true;
            }

            @Override
            public void onAdClicked(AcbExpressAdView view) {
            }
        });
        activity.setContentView(adView);

        for (int i = 0; i < 500 && !shown[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(shown[0]);
        // The config's first vendor (highest cpm) is the Amazon bid + MoPub banner for the Fuse units.
        String text = findText(adView);
        assertTrue(text, text.startsWith("Ad fuse-amazon-mopub-unit amzn_b:fuse-amazon-slot"));
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}

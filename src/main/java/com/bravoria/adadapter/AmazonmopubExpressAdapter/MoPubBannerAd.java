/*
 * Holds a MoPubView loaded by AmazonmopubExpressAdapter, exposes it as the ad's view and forwards
 * banner clicks through notifyAdClicked.
 */
package com.bravoria.adadapter.AmazonmopubExpressAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ViewAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAd extends ViewAd {
    private MoPubView banner;

    /**
     * Replaces the listener the adapter set, so after hand-off only clicks are acted on; load,
     * failure, expand and collapse events are ignored.
     */
    public MoPubBannerAd(AdConfig ac, MoPubView banner) {
        super(ac);
        this.banner = banner;
        this.banner.setBannerAdListener(new MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView v) {
            }

            @Override
            public void onBannerFailed(MoPubView v, MoPubErrorCode errorCode) {
            }

            @Override
            public void onBannerClicked(MoPubView v) {
                notifyAdClicked(); // auto report the click
            }

            @Override
            public void onBannerExpanded(MoPubView v) {
            }

            @Override
            public void onBannerCollapsed(MoPubView v) {
            }
        });
    }

    /**
     * Returns the same banner on every call, and null once cancelTimer's posted cleanup has run.
     */
    @Override
    public View createView(Context context) {
        return banner;
    }

    /**
     * Destruction is posted to the main thread, where the banner was created; the null check makes
     * a repeated call do nothing.
     */
    @Override
    protected void cancelTimer() {
        super.cancelTimer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (banner != null) {
                    banner.destroy();
                    banner.setBannerAdListener(null);
                    banner = null;
                }
            }
        });
    }

}

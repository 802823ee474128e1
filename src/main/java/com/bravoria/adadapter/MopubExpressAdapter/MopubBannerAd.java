/*
 * Wraps an already-loaded MoPub banner view as a ViewAd. The constructor replaces the view's
 * banner listener with one that only forwards clicks to notifyAdClicked. createView hands out that
 * same view. cancelTimer posts the view's destruction to the main thread.
 */
package com.bravoria.adadapter.MopubExpressAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ViewAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubBannerAd extends ViewAd {
    private MoPubView mopubView;

    public MopubBannerAd(AdConfig adConfig, MoPubView moPubView) {
        super(adConfig);
        mopubView = moPubView;
        // Of the five callbacks only onBannerClicked acts; the load, failure, expand and collapse
        // callbacks are empty.
        mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

                notifyAdClicked();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
    }

    @Override
    public View createView(Context context) {
        // Ignores the given context and returns the same instance on every call, or null once the
        // task posted by cancelTimer has run.
        return mopubView;
    }

    @Override
    protected void cancelTimer() {
        super.cancelTimer();
        // The destroy runs on the main looper. The null check inside the runnable means a second
        // cancelTimer call posts a task that finds the field already cleared and does nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mopubView != null) {
                    mopubView.destroy();
                    mopubView = null;
                }

            }
        });
    }
}

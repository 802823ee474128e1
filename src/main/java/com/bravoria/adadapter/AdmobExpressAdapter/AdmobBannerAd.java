package com.bravoria.adadapter.AdmobExpressAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ViewAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * A loaded AdMob banner; its clicks are reported to the view's listener.
 */
public class AdmobBannerAd extends ViewAd {
    private AdView adView;

    public AdmobBannerAd(AdConfig adConfig, AdView adView) {
        super(adConfig);
        this.adView = adView;
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }
        });
    }

    @Override
    public View createView(Context context) {
        return adView;
    }

    @Override
    protected void cancelTimer() {
        super.cancelTimer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }
}

package com.bravoria.adadapter.AdmobExpressAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravoria.adadapter.AcbExpressAdapter;
import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ExpressVendorConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Express (banner) ads from AdMob: ids[0] is the ad unit, the placement's size is the banner size.
 */
public class AdmobExpressAdapter extends AcbExpressAdapter {
    private AdView adView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdmobExpressAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        try {
            Class.forName("com.google.android.gms.ads.AdView");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        config.setTiming(3600, 20, 5);
    }

    @Override
    public void requestAds() {
        if (config.getIds().length <= 0) {
            Logger.e("AdmobExpress Adapter onLoad() must have unit id");
            postFailure(new ErrorInfo(12, "App id not set"));
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExpressVendorConfig.AdSize size = ((ExpressVendorConfig) config).getSize();
                adView = new AdView(context);
                adView.setAdUnitId(config.getIds()[0]);
                adView.setAdSize(new AdSize(size.getWidth(), size.getHeight()));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (adView != null) {
                            List<Ad> ads = new ArrayList<>();
                            ads.add(new AdmobBannerAd(config, adView));
                            adView = null;
                            postSuccess(ads);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        postFailure(new ErrorInfo(toAdErrorCode(errorCode), "Admob Load Fail : " + errorCode));
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    static int toAdErrorCode(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                return 3;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return 2;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return 6;
            default:
                return 1;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setAdListener(null);
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }
}

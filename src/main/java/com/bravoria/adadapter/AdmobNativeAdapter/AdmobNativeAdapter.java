package com.bravoria.adadapter.AdmobNativeAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.b.f;
import com.google.android.gms.ads.b.h;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads (app install or content) from AdMob: ids[0] is the ad unit; the item's "primaryViewType" (ImageView or
 * MediaView) picks how the main image is shown.
 */
public class AdmobNativeAdapter extends AdAdapter {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdmobNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        config.setTiming(3600, 4, 1);
    }

    @Override
    public void requestAds() {
        if (config.getIds().length <= 0) {
            Logger.e("AdmobNative Adapter onLoad() must have unit id");
            postFailure(new ErrorInfo(12, "App id not set"));
            return;
        }
        Object viewType = config.getExtras().get("primaryViewType");
        final AdmobNativeAd.PrimaryViewType primaryViewType =
                AdmobNativeAd.PrimaryViewType.fromString(viewType instanceof String ? (String) viewType : null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdLoader loader = new AdLoader.Builder(context, config.getIds()[0])
                        .forAppInstallAd(new AdLoader.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(f ad) {
                                deliver(new AdmobNativeAd(config, null, ad, primaryViewType));
                            }
                        })
                        .forContentAd(new AdLoader.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(h ad) {
                                deliver(new AdmobNativeAd(config, ad, null, primaryViewType));
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                postFailure(new ErrorInfo(errorCode == AdRequest.ERROR_CODE_NO_FILL ? 3
                                        : errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR ? 2 : 1,
                                        "Admob Load Fail : " + errorCode));
                            }
                        })
                        .build();
                loader.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void deliver(AdmobNativeAd ad) {
        List<Ad> ads = new ArrayList<>();
        ads.add(ad);
        postSuccess(ads);
    }
}

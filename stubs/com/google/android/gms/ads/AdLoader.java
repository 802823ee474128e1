// Stand-in for Google Mobile Ads (play-services-ads <= 17) native loader: loadAd() answers on the main thread with
// an app-install ad (or, when only content ads are asked for, a content ad) built from the unit id, or
// ERROR_CODE_NO_FILL when the unit id is empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.b.f;
import com.google.android.gms.ads.b.h;

public class AdLoader {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(f ad);
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(h ad);
    }

    private final String adUnitId;
    private OnAppInstallAdLoadedListener appInstallListener;
    private OnContentAdLoadedListener contentListener;
    private AdListener adListener;

    private AdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                } else if (appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded(new f(adUnitId));
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new h(adUnitId));
                }
            }
        });
    }

    public static class Builder {
        private final AdLoader loader;

        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(adUnitId);
        }

        public Builder forAppInstallAd(OnAppInstallAdLoadedListener listener) {
            loader.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(OnContentAdLoadedListener listener) {
            loader.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}

/*
 * Loads one MoPub banner per request and delivers it as a single MopubBannerAd. initSDK reports
 * whether the MoPub classes are present and the device is at API 16 or above. requestAds builds a
 * MoPubView on the main thread with auto-refresh off and attaches the listener from
 * createBannerListener. That listener turns a load into a one-element success list, or a failure
 * into an error code from mapBannerError. The bannerView field is shared by requestAds, the load
 * callback and cancel, and each touches it only inside runnables posted to mainHandler, so they
 * run in post order on the main thread.
 */
package com.bravoria.adadapter.MopubExpressAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bravoria.adadapter.AcbExpressAdapter;
import com.bravoria.adadapter.AdConfig;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class MopubExpressAdapter extends AcbExpressAdapter {

    private MoPubView bannerView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both names must resolve through Class.forName for initSDK to return true; the trailing comma
     * adds no element.
     */
    private static final String[] requiredClasses = new String[] {
            "com.mopub.mobileads.MoPubView",
            "com.mopub.volley.RequestQueue",
    };

    public MopubExpressAdapter(Context context, AdConfig localAdConfig) {
        super(context, localAdConfig);
    }

    /**
     * 判断含有mopub的 SDK 同时系统版本符合可初始化标准
     */
    public static boolean initSDK(Context paramContext) {

        // A missing class returns false at once, before the version check and without logging.
        // Otherwise the result is false only below JELLY_BEAN (API 16).
        boolean result = true;
        try {
            for (String className : requiredClasses) {
                Class.forName(className);
            }

        } catch (ClassNotFoundException e) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.e("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            result = false;
        }

        return result;
    }

    @Override
    public void init() {
        config.setTiming(3600, 20, 5);
    }

    /**
     * 执行加载业务
     */
    @Override
    public void requestAds() {

        // An empty id array fails synchronously with code 12, and no view is created. When several
        // ids are set, only index 0 is used.
        if (config.getIds().length <= 0) {
            Logger.e("MopubExpress Adapter onLoad() must have plamentId");
            postFailure(new ErrorInfo(12, "App id not set"));
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 创建banner
                bannerView = new MoPubView(context);
                bannerView.setAdUnitId(config.getIds()[0]);
                bannerView.setAutorefreshEnabled(false);    // Disable refresh
                bannerView.setBannerAdListener(createBannerListener());
                try {
                    // A RuntimeException thrown by loadAd becomes failure code 1, so it does not
                    // escape the main-thread runnable.
                    bannerView.loadAd(); // call loadAd onUiThread
                } catch (RuntimeException e) {
                    postFailure(new ErrorInfo(1, "LoadAd RuntimeException"));
                }
            }
        });
    }

    /**
     * MopubBanner 回调
     */
    protected MoPubView.BannerAdListener createBannerListener() {

        return new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // Posting the success keeps it ordered behind any cancel runnable posted earlier.
                // If cancel already ran, bannerView is null and the load is reported as the
                // "Cancel" failure instead of delivering a destroyed view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            List list = new ArrayList<>();
                            list.add(new MopubBannerAd(config, bannerView));
                            // Clearing the field hands ownership to MopubBannerAd, so a later
                            // cancel no longer destroys this view. The ad destroys it in its own
                            // cancelTimer.
                            bannerView = null; // 接口持有

                            postSuccess(list);
                        } else {
                            postFailure(new ErrorInfo(1, "MopubSdk Load Fail : Cancel"));
                        }
                    }
                });
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // Unlike success, the failure is posted directly from the callback rather than
                // through mainHandler. For example, NETWORK_NO_FILL is reported as code 3.
                postFailure(new ErrorInfo(mapBannerError(errorCode), "MopubSdk Load Fail : " + errorCode.toString()));
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        };
    }

    /**
     * banner mopubErr converte to AdError
     */
    private static int mapBannerError(MoPubErrorCode errorCode) {
        // NO_FILL, NETWORK_NO_FILL and VIDEO_NOT_AVAILABLE all map to 3. Any code not listed, such
        // as one added to the enum later, falls through to 6.
        switch (errorCode) {
            case SERVER_ERROR:
                return 5;
            case NETWORK_TIMEOUT:
                return 8;
            case NO_CONNECTION:
                return 2;
            case NETWORK_NO_FILL:
                return 3;
            case UNSPECIFIED:
                return 1;
            case NO_FILL:
                return 3;
            case VIDEO_NOT_AVAILABLE:
                return 3;
            default:
                return 6;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cleanup is posted, so it runs after any requestAds runnable already queued and destroys
        // that view. Detaching the listener and clearing the field make a still-pending load
        // runnable report "Cancel".
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.destroy();
                    bannerView.setBannerAdListener(null);
                    bannerView = null;
                }
            }
        });
    }

}

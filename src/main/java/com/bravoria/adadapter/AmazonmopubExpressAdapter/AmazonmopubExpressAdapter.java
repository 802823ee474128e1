/*
 * Loads a banner in two stages. First a bk request built from the configured size and ids[0] goes
 * through adLoader. Its success callback then loads a MoPubView with ids[1] and keywords taken
 * from the response. All MoPubView work runs on the main thread through mainHandler, and the
 * banner field is shared by requestAds, the banner listener and cancel. A loaded banner is handed
 * to a MoPubBannerAd and the field cleared, so cancel destroys only a banner that was never
 * delivered.
 */
package com.bravoria.adadapter.AmazonmopubExpressAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbExpressAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ExpressVendorConfig;
import com.amazon.device.ads.bh;
import com.amazon.device.ads.bi;
import com.amazon.device.ads.bj;
import com.amazon.device.ads.bk;
import com.amazon.device.ads.l;
import com.amazon.device.ads.s;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class AmazonmopubExpressAdapter extends AcbExpressAdapter {
    /**
     * Static, so the app-key setup in initSDK is attempted at most once per process.
     */
    private static boolean needsInit = true;
    /**
     * Created in requestAds on the main thread; cancel calls its b().
     */
    bi adLoader;
    /**
     * Non-null only between creation in requestAds and either hand-off to MoPubBannerAd or
     * destruction in cancel; read and written only on the main thread.
     */
    private MoPubView banner = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AmazonmopubExpressAdapter(Context context, AdConfig ac) {
        super(context, ac);
    }

    /**
     * Returns false if any of the three SDK classes cannot be loaded, if the device is below API
     * 16 (JELLY_BEAN), or if the first-time app-key setup fails; otherwise it returns true. Once
     * needsInit is cleared, later calls repeat only the class and version checks.
     */
    public static boolean initSDK(Context context) {
        boolean sdkInitOk = false;
        try {
            Class.forName("com.amazon.device.ads.bi");
            Class.forName("com.mopub.mobileads.MoPubView");
            Class.forName("com.amazon.device.ads.o");
        } catch (ClassNotFoundException e) {
            Logger.debug(AmazonmopubExpressAdapter.class.getName(), "SDK class not Found");
            return sdkInitOk;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.logError("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
        } else {
            if (needsInit) {
                needsInit = false;
                try {
                    // Reads the key from the adAdapter, amazonmopubexpress, appkey config path,
                    // with an empty string as the default.
                    String appKey = ConfigManager.getString("", new String[]{"adAdapter", "amazonmopubexpress", "appkey"});
                    if (TextUtils.isEmpty(appKey)) {
                        Logger.logWarning("AppKey is empty, initSDK failed.");
                        return sdkInitOk;
                    }

                    s.a(appKey);

                    // Set Logging Enabled: Display log messages that are helpful for testing and debugging.
                    if (Logger.isDebugEnabled()) {
                        s.a(true);
                    }
                } catch (Exception e) {
                    Logger.logError("Failed to Create Ad, Amazon SDK init failed: " + e.getMessage());
                    return sdkInitOk;
                }
            }
            sdkInitOk = true;
        }
        return sdkInitOk;
    }

    @Override
    public void init() {
        config.setTiming(3600, 4, 1);
    }

    /**
     * Needs two ids: ids[0] goes into the bk request and ids[1] becomes the MoPub ad unit id, so
     * fewer than two fails at once with error 12.
     */
    @Override
    public void requestAds() {
        if (config.getIds().length < 2) {
            Logger.logError("AmazonMopubExpress Adapter onLoad() must have SlotId and MopubUnitId");
            postFailure(new ErrorInfo(12, "App id not set"));
            return;
        }

        // The rest is posted to the main thread, where the MoPubView is created and every later
        // banner step also runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                banner = new MoPubView(context);
                adLoader = bi.a_2.a(context);

                ExpressVendorConfig.AdSize adSize = ((ExpressVendorConfig) config).getSize();
                // A zero or negative width or height, such as 320 by 0, fails with error 6 before
                // any request is made.
                if (adSize.getWidth() <= 0 || adSize.getHeight() <= 0) {
                    postFailure(new ErrorInfo(6, "Invalid adSize: width=" + adSize.getWidth() + " height=" + adSize.getHeight()));
                    return;
                }
                adLoader.a(new bk(adSize.getWidth(), adSize.getHeight(), config.getIds()[0]));

                // The overload taking l reports failure with error 6 and e.b() as the message. The
                // one taking bj posts back to the main thread to load the banner with auto-refresh
                // off, so each request yields a single load.
                adLoader.a(new bh() {
                    @Override
                    public void a(l e) {
                        Logger.debug(AmazonmopubExpressAdapter.class.getName(), "adLoader onFailure : " + e.b());
                        postFailure(new ErrorInfo(6, e.b()));
                    }

                    @Override
                    public void a(final bj response) {
                        Logger.debug(AmazonmopubExpressAdapter.class.getName(), "adLoader onSuccess");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The banner is already null if cancel ran first, in which case
                                // nothing loads.
                                if (banner != null) {
                                    banner.setBannerAdListener(getBannerAdListener());
                                    banner.setAdUnitId(config.getIds()[1]);
                                    banner.setKeywords(response.e());
                                    banner.setAutorefreshEnabled(false);
                                    banner.loadAd();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Subclasses can override this; only the failed and loaded callbacks act.
     */
    protected MoPubView.BannerAdListener getBannerAdListener() {
        return new MoPubView.BannerAdListener() {

            @Override
            public void onBannerClicked(MoPubView v) {}

            @Override
            public void onBannerCollapsed(MoPubView v) {}

            @Override
            public void onBannerExpanded(MoPubView v) {}

            @Override
            public void onBannerFailed(MoPubView v, MoPubErrorCode errorCode) {
                Logger.debug(AmazonmopubExpressAdapter.class.getName(), "MopubView onBannerFailed : " + errorCode);
                // The MoPub code is mapped with toAdErrorCode, and its name is kept in the
                // message.
                postFailure(new ErrorInfo(toAdErrorCode(errorCode), "MopubSdk Load Fail : " + errorCode.toString()));
            }

            @Override
            public void onBannerLoaded(MoPubView arg0) {
                Logger.debug(AmazonmopubExpressAdapter.class.getName(), "MopubView onBannerLoaded");
                // Posts again rather than acting inside the callback; the null check there means a
                // cancel that ran in between wins, and no success is posted.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (banner != null) {
                            List ads = new ArrayList<>();
                            // Clearing the field hands ownership to the ad, so a later cancel does
                            // not destroy the delivered banner.
                            ads.add(new MoPubBannerAd(config, banner));
                            banner = null;
                            postSuccess(ads);
                        }
                    }
                });
            }
        };
    }

    /**
     * For example, NETWORK_NO_FILL gives 3 and NO_CONNECTION gives 2. Any code not listed gives 6,
     * the same value used for an invalid size and for loader failures.
     */
    private static int toAdErrorCode(MoPubErrorCode errorCode) {
        switch (errorCode) {
            case UNSPECIFIED: // Indicates that an undetermined error has occurred internally.
                return 1;
            case NO_FILL: // 	Indicates that no ad is currently available to be displayed.
            case NETWORK_NO_FILL: // Indicates that a third-party ad network successfully handled the request but chose not to fill the request.
            case VIDEO_NOT_AVAILABLE: // 	Indicates that no video ads were available to be displayed.
                return 3;
            case NO_CONNECTION: // 	Indicates that the ad request failed due to no network connection.
                return 2;
            case NETWORK_TIMEOUT:
                return 8; // Indicates that the ad request to a third-party ad network failed due to a network timeout.
            case SERVER_ERROR:
                return 5; // Indicates that the ad request failed because of a server error.
            default:
                return 6;
        }
    }

    /**
     * Runs base cancellation immediately. Then, on the main thread, it detaches the listener
     * before destroying any undelivered banner, so that banner's callbacks no longer reach
     * postFailure or postSuccess, and calls adLoader.b().
     */
    @Override
    public void cancel() {
        super.cancel();

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (banner != null) {
                    banner.setBannerAdListener(null);
                    banner.destroy();
                    banner = null;
                }
                if (adLoader != null) {
                    adLoader.b();
                }
            }
        });
    }
}

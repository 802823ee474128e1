/*
 * Requests one MoPub native ad per call, accepts only static ads, and wraps each accepted ad in a
 * MopubNativeAd. initSDK reports whether the native and request-queue classes are present and the
 * device is at API 16 or above. requestAds checks for an id, then on the main thread creates a
 * MoPubNative loader whose listener posts success or failure, registers a static renderer, and
 * requests five assets. cancel destroys the loader. requestAds and cancel both post to the main
 * looper's single queue, so their work on nativeLoader runs in call order.
 */
package com.bravoria.adadapter.MopubNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MopubNativeAdapter extends AdAdapter {

    private MoPubNative nativeLoader;

    public MopubNativeAdapter(Context context, AdConfig localAdConfig) {
        super(context, localAdConfig);
    }

    @Override
    public void init() {
        config.setTiming(3600, 4, 1);
    }

    public static boolean initSDK(Context context) {
        boolean result = true;

        // A missing class returns false at once, without logging and before the API 16 check.
        try {
            Class.forName("com.mopub.nativeads.MoPubNative");
            Class.forName("com.mopub.volley.RequestQueue");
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
    public void requestAds() {
        // An empty id array fails synchronously with code 12, and no loader is created. Only the
        // first id is ever requested.
        if (config.getIds().length <= 0) {
            Logger.e("Mopub adapter must have PlamentId");
            postFailure(new ErrorInfo(12, "App id not set"));
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the constructor throws, failure code 1 is posted and the return skips
                    // renderer registration and the request. nativeLoader then keeps whatever
                    // value it had.
                    nativeLoader = new MoPubNative(context, config.getIds()[0], new MoPubNative.MoPubNativeNetworkListener() {
                        @Override
                        public void onNativeLoad(NativeAd nativeAd) {
                            // Non-static ads are rejected with code 1 because every MopubNativeAd
                            // getter reads only from a StaticNativeAd. On success the list holds
                            // exactly one ad.
                            if (nativeAd != null && nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                                Logger.d("MopubAdapter_TAG", "mopub nativead load success");
                                MopubNativeAd mopubNativeAd = new MopubNativeAd(config, context, nativeAd);
                                List list = new ArrayList<>();
                                list.add(mopubNativeAd);

                                postSuccess(list);
                            } else {
                                Logger.d("onLoad().onNativeLoad() nativeAd null");
                                postFailure(new ErrorInfo(1, "Unknown, expected StaticNativeAd but is not"));
                            }
                        }

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            // For example, NETWORK_NO_FILL yields code 3, alongside its name as
                            // the message.
                            postFailure(new ErrorInfo(mapNativeError(errorCode), errorCode.toString()));
                        }
                    });
                } catch (RuntimeException e) {
                    postFailure(new ErrorInfo(1, "Runtime Exception"));
                    return;
                }

                // These five assets match what MopubNativeAd exposes: title, subtitle text, main
                // image, call-to-action and icon.
                EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE);

                RequestParameters requestParameters = new RequestParameters.Builder()
                        .desiredAssets(desiredAssets)
                        .build();

                // The renderer is registered before makeRequest so the loader can render the
                // static ad it returns. It uses the same binder as MopubNativeAd.
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(createViewBinder());

                nativeLoader.registerAdRenderer(moPubStaticNativeAdRenderer);
                nativeLoader.makeRequest(requestParameters);


            }
        });

    }

    /**
     * The binder here must match createViewBinder in MopubNativeAd, since bindViews looks up the
     * privacy icon by the same id.
     */
    private ViewBinder createViewBinder() {
        return new ViewBinder.Builder(ResourceIds.Layout.mopub_container_view)
                .privacyInformationIconImageId(ResourceIds.Id.privacy_infomation_icon_image)
                .build();
    }

    private int mapNativeError(NativeErrorCode errorCode) {
        // Several codes share a value. CONNECTION_ERROR and NETWORK_TIMEOUT give 2, unlike the
        // banner mapping's 8 for a timeout. Five response and request codes give 5, and four image
        // or adapter codes give 6. Unlisted codes give 1, the same as UNSPECIFIED.
        switch (errorCode) {
            case EMPTY_AD_RESPONSE:
                return 3;
            case UNSPECIFIED:
                return 1;
            case CONNECTION_ERROR:
                return 2;
            case INVALID_RESPONSE:
                return 5;
            case INVALID_REQUEST_URL:
                return 7;
            case UNEXPECTED_RESPONSE_CODE:
                return 5;
            case SERVER_ERROR_RESPONSE_CODE:
                return 5;
            case IMAGE_DOWNLOAD_FAILURE:
                return 6;
            case NETWORK_NO_FILL:
                return 3;
            case NETWORK_INVALID_REQUEST:
                return 5;
            case NETWORK_TIMEOUT:
                return 2;
            case NETWORK_INVALID_STATE:
                return 5;
            case NATIVE_RENDERER_CONFIGURATION_ERROR:
                return 6;
            case NATIVE_ADAPTER_NOT_FOUND:
                return 6;
            case NATIVE_ADAPTER_CONFIGURATION_ERROR:
                return 6;
            default:
                return 1;
        }
    }

    @Override
    public void cancel() {
        // Posted behind any pending requestAds runnable, this destroys the loader that runnable
        // created. An ad already delivered is not touched here; it destroys itself in its own
        // cancelTimer.
        super.cancel();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeLoader != null) {
                    nativeLoader.destroy();
                    nativeLoader = null;
                }
            }
        });
    }

}

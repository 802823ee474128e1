/*
 * Runs one load per adapter instance. load logs request analytics, rejects any repeat call with
 * error 10, checks the frequency cap, arms a timeout and calls the subclass's requestAds. The
 * subclass answers through postSuccess or postFailure. Each result hops to the handler of the
 * loading thread, then through a resultTimer post, before the listener is told. A result arriving
 * while the state is RUNNING records analytics and sets SUCCESS or FAILED; every handled result
 * ends with cancel, which stops the timers and drops the listener. createAdapter builds vendor
 * instances reflectively, gated by a static initSDK.
 */
package com.bravoria.adadapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.util.task.LoadState;
import com.bravoria.commonutils.timer.HandlerTimer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public abstract class AdAdapter {
    private static Map<AdapterConfig, Queue<Long>> cappedQueues = new HashMap<>();

    public interface LoadListener {
        void onLoadResult(AdAdapter adapter, List<Ad> ads, ErrorInfo error);
    }

    private HandlerTimer timeoutTimer;
    private HandlerTimer resultTimer;
    private LoadState state = LoadState.INIT;
    private LoadListener loadListener;
    private Handler handler;
    protected Context context;
    protected AdConfig config;

    protected AdAdapter(Context context, AdConfig config) {
        this.config = config;
        // When needsAppContext returns false the application context is stored; a subclass
        // returning true keeps the context it was given.
        this.context = needsAppContext()? context : context.getApplicationContext();
        // init runs inside this constructor, before any subclass field initializers, so it must
        // not depend on fields those initializers set.
        init();
    }

    protected boolean needsAppContext() {
        return false;
    }

    public abstract void init();

    public abstract void requestAds();

    public void load() {
        Analytics.logEvent("AcbAdNative_Request", "Overall",
                "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
        Analytics.logEvent("AcbAdNative_loadAd", "Overall",
                "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
        reportEvent("requested");

        Analytics.logEvent("AnalyticsPage",  "AcbAdNative_Request", config.getPlacement(),
                "Overall", null, null, null);
        // Only the first load proceeds. Any later call, while that load is still running or after
        // it finished, posts error 10 to the current listener on the handler the first load
        // created.
        if (state != LoadState.INIT) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onLoadResult(AdAdapter.this, null, new ErrorInfo(10, "loadAd already called"));
                    }
                }
            });
            return;
        }
        // Results are posted to this handler, created on the thread that calls load, which
        // therefore needs a Looper.
        handler = new Handler();

        // RUNNING is set before the cap check, so a capped load still records failure analytics
        // and ends FAILED.
        state = LoadState.RUNNING;
        // A refused cap check fails the load with code 11, and requestAds is never called.
        if (!FrequencyChecker.canLoadAd(context, config.getAdapterConfig())) {
            postFailure(new ErrorInfo(11, "fetchAds() too frequecy"));
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.getActiveNetworkInfo();
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("AcbAd", "Start to load ad(vendor=" + config.getAdapterConfig() +
                    ", ids=" + Arrays.asList(config.getIds()));
        }
        // If no result arrives within getTimeout() milliseconds, the load fails with code 8. A
        // result handled first ends in cancel, which stops this timer.
        timeoutTimer = new HandlerTimer();
        timeoutTimer.schedule(new Runnable() {
            @Override
            public void run() {
                postFailure(new ErrorInfo(8, "Request Timeout"));
            }
        }, getTimeout());
        Analytics.logEvent("AcbAd_AdapterRequest", config.getPlacement(),
                config.getAdapterConfig().getAdapterName());
        Analytics.logEvent("acb_zoho_adapter_adjustment", "adapterRequest",
                config.getAdapterConfig().getAdapterName());
        // Called last, with the state RUNNING and the timeout armed.
        requestAds();
    }

    protected int getTimeout() {
        // Reads adAdapter/<adapter name in lower case>/loadTimeOut, defaulting to 60,000 ms. For
        // example, an adapter named MyNative reads the mynative entry.
        return ConfigManager.getInt(60 * 1000, "adAdapter", config.getAdapterConfig().getAdapterName().toLowerCase(Locale.US), "loadTimeOut");
    }

    /**
     * Works in any state. It stops both timers and marks only a RUNNING load as CANCELED, so a
     * finished load keeps SUCCESS or FAILED. It always drops the listener, so any later result
     * reaches no one.
     */
    public void cancel() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (resultTimer != null) {
            resultTimer.cancel();
        }
        if (state == LoadState.RUNNING) {
            Analytics.logEvent("AcbAdNative_Request", "canceled",
                    "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
            Analytics.logEvent("AcbAdNative_loadAd_canceled", "Overall",
                    "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
            state = LoadState.CANCELED;

            if (Logger.isDebugEnabled()) {
                Logger.debug("AcbAd", "Cancel loading ad(vendor=" + config.getAdapterConfig() +
                        ", ids=" + Arrays.asList(config.getIds()));
            }
        }
        loadListener = null;
    }

    protected void postFailure(final ErrorInfo error) {
        // A failure before load() set up the handler (AcbExpressAdapter's config check) is posted
        // to the calling thread, so the listener still gets it.
        if (handler == null) {
            handler = new Handler();
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleFailure(error);
                }
            });
        }
    }

    private void handleFailure(final ErrorInfo error) {
        // Any result runnable still pending is cancelled before a new one is posted.
        if (resultTimer != null) {
            resultTimer.cancel();
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("AcbAd", "onLoadFaild ad(vendor="
                    + config.getAdapterConfig() + ", ids="
                    + Arrays.asList(config.getIds()) + ": " + error);
        }
        resultTimer = new HandlerTimer();
        resultTimer.post(new Runnable() {
            @Override
            public void run() {
                // Analytics and the FAILED state apply only to a RUNNING load. After cancel the
                // state is CANCELED and the listener is null, so only cancel runs again.
                if (state == LoadState.RUNNING) {
                    Analytics.logEvent("AcbAdNative_Request", "Failure", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
                    Analytics.logEvent("AcbAdNative_loadAd_Failed", "Overall", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
                    // Codes with a named reason are 11 frequencyCap, 3 noFill, 13
                    // networkTypeForbid and 8 timeout. Any other code appears only in the
                    // AnalyticsPage event below.
                    if (error.getCode() == 11) {
                        Analytics.logEvent("AcbAdNative_Request_Failure_Reason", "frequencyCap", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}_" + config.getIdKey());
                    } else if (error.getCode() == 3) {
                        Analytics.logEvent("AcbAdNative_Request_Failure_Reason", "noFill", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}_" + config.getIdKey());
                    } else if (error.getCode() == 13) {
                        Analytics.logEvent("AcbAdNative_Request_Failure_Reason", "networkTypeForbid", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}_" + config.getIdKey());
                    } else if (error.getCode() == 8) {
                        Analytics.logEvent("AcbAdNative_Request_Failure_Reason", "timeout", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}_" + config.getIdKey());
                    }

                    Analytics.logEvent("AnalyticsPage",  "AcbAdNative_Request_Failure_Reason", config.getPlacement(),
                            String.valueOf(error.getCode()), null, null, null);
                    state = LoadState.FAILED;
                }
                // The listener is told even outside RUNNING. For example, AcbExpressAdapter's
                // config check fails at INIT, so the listener gets code 6 while the state stays
                // INIT.
                if (loadListener != null) {
                    loadListener.onLoadResult(AdAdapter.this, null, error);
                }
                cancel();
            }
        });
    }

    protected void postSuccess(final List<Ad> ads) {
        // A success arriving before load created the handler is dropped, unlike postFailure, which
        // creates a handler.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleSuccess(ads);
                }
            });
        }
    }

    private void handleSuccess(final List<Ad> ads) {
        if (resultTimer != null) {
            resultTimer.cancel();
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("AcbAd", "onLoadFinished ad(vendor=" + config.getAdapterConfig()
                    + ", ids=" + Arrays.asList(config.getIds()));
        }
        resultTimer = new HandlerTimer();
        resultTimer.post(new Runnable() {
            @Override
            public void run() {
                if (state == LoadState.RUNNING) {
                    Analytics.logEvent("AcbAdNative_Request", "Success", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
                    Analytics.logEvent("AcbAdNative_loadAd_SUCCESS", "Overall", "{" + config.getPlacement() + "}_{" + config.getAdapterConfig().getAdapterName() + "}");
                    reportEvent("loaded");
                    state = LoadState.SUCCESS;
                }
                if (loadListener != null) {
                    List<Ad> result = ads;
                    // Trims to countPerLoad: with 5 ads and a count of 2, the listener gets the
                    // first 2 as a subList view of the same list.
                    if (ads != null && ads.size() > config.getCountPerLoad()) {
                        result = ads.subList(0, config.getCountPerLoad());
                    }
                    loadListener.onLoadResult(AdAdapter.this, result, null);
                }

                // Every returned ad is logged, including those trimmed above.
                if (ads != null && ads.size() > 0) {
                    for (Ad ad : ads) {
                        Analytics.logEvent("AcbAd_AdapterLoadedAds", ad.getConfig().getPlacement(),
                                ad.getConfig().getAdapterName());
                        Analytics.logEvent("acb_zoho_adapter_adjustment", "adapterAdsLoaded",
                                ad.getConfig().getAdapterName());
                    }

                }
                cancel();
            }
        });
    }

    public void setListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The vendor class must declare a static initSDK(Context) returning a Boolean; only when it
     * returns true is its public (Context, AdConfig) constructor called. A null config, a false
     * initSDK, or any exception or error thrown along the way yields null.
     */
    public static AdAdapter createAdapter(Context context, AdConfig config) {
        if (config != null) {
            Class<?> adapterClass = config.getAdapterClass();
            try {
                try {
                    Method method = adapterClass.getDeclaredMethod("initSDK", Context.class);
                    if ((Boolean) method.invoke(null, context)) {
                        adapterClass.getDeclaredConstructors();
                        return (AdAdapter) adapterClass.getConstructor(Context.class, AdConfig.class)
                                .newInstance(context, config);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private void reportEvent(String event) {
        // AdReporter sends an event only when the adapter name ends in native.
        AdReporter.reportNativeEvent(event, config);
    }
}

package com.bravoria.placement;

import android.content.Context;
import android.os.Handler;

import com.bravoria.adadapter.Ad;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Load Ad with specific placement config, provide general load API for loading Acb ads
 * <p />
 * for single pool there can be multiple {@code AbstractLoader} instances, all of them <b>SHARE</b> the AdList in pool.
 * Only result of current loader will be computed as 'owe', result of AdList remaining will not affect the load of other {@link AbstractAdLoader}.
 * Cached and reused AdList is used by multiple loaders, THEY DO NOT OWE result from each other.<br />
 * <b>Example</b>: pool has 3 Ad in AdList, loaderA try to load 3, loaderB try to load 5, result shall be 'notOwe' and 'Owe', respectively.
 */
public abstract class AbstractAdLoader {

    public interface LoadListener {
        /**
         * Will be called when some ads have been load
         * Ad could be partial or full,Users can load ad by AdAdapter itself in listener
         * for continuity period {@code load(...)} call, this method may be called multiple times.
         *
         * @param loader AbstractLoader loaded with ads
         * @param adList loaded ads
         */
        void onAdsLoaded(final AbstractAdLoader loader, final List<Ad> adList);

        /**
         * Shall be called when controller finished loading/takeAds Ad from pool,
         *
         * @param loader loader that finished
         * @param error  reason of the finish, or null
         */
        void onLoadFinished(final AbstractAdLoader loader, final ErrorInfo error);
    }

    /**
     * total request amount
     */
    protected int requested;

    /**
     * listener for loader, shall notify listener when Ad loaded or error happens
     */
    protected LoadListener listener;

    /**
     * loading state flag
     */
    protected boolean loading;

    /**
     * finished state flag
     */
    protected boolean finished;

    private int timeout = 0;

    /**
     * placement id
     */
    protected String placement;

    /**
     * container of loaded AD
     */
    protected AdPlacementController pool;

    /**
     * android app contxt
     */
    protected Context context;

    private int remaining;


    private Handler handler;
    private CopyOnWriteArrayList<Ad> validAds;
    private CopyOnWriteArrayList<Ad> duplicateAds;

    /**
     * check the ad count of controller and take ad from it, else add to controller's callback pool
     * Param {@code amount} shall be positive value greater than 0
     *
     * @param amount   amount of adList wanted
     * @param listener listener notified of loaded ads and of the finish
     */
    protected void load(final int amount, LoadListener listener) {
        Analytics.logEvent("AcbAdLoader_load_Ad_C", "OVERALL", placement);
        // A second call while a load is running is ignored, and its amount and listener are
        // dropped.
        if (loading) {
            return;
        }

        Analytics.logEvent("AcbAdLoader_load_Ad_C", "load", placement + (listener == null ? "_no_listener" : "_with_listener"));

        // The finished flag is never cleared here, so once a load has finished or been cancelled,
        // fail and notifyAdsLoaded post nothing and a reused loader never reports again.
        requested = amount;
        loading = true;
        this.listener = listener;

        if (handler == null) {
            handler = new Handler();
        }

        // Timeout starts at 0 and nothing shown here changes it, so this timer is only armed when
        // the value is positive.
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 8: request timeout
                    fail(new ErrorInfo(8, "Timeout"));
                }
            }, timeout);
        }

        if (getPool() == null) {
            // This error is posted to the handler rather than raised at once, so the listener
            // always hears of it after load returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // nullable listener check
                    if (AbstractAdLoader.this.listener != null) {
                        fail(new ErrorInfo(15, "PLACEMENT_NOT_FOUND"));
                    }
                }
            });
        } else {

            if (amount <= 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // position check
                        if (AbstractAdLoader.this.listener != null) {
                            fail(new ErrorInfo(17,
                                    "INVALID_PARAMETER"));
                        }

                    }
                });
            } else {
                logInventory(getPool(), placement, amount);

                // Without a listener nobody could receive ads, so debug builds stop hard and
                // release builds end the load with INVALID_PARAMETER.
                if (this.listener == null) {
                    if (Logger.isDebugging()) {
                        Logger.debug("AcdAd-Test", "listener is null");
                        throw new AssertionError("listener is null");
                    } else {
                        fail(new ErrorInfo(17,
                                "INVALID_PARAMETER"));
                    }
                } else {
                    // Ads are taken from the inventory right away; if the loader is cancelled
                    // before the posted runnable runs, the taken ads are dropped with the removed
                    // callbacks.
                    final List<Ad> ads = getPool().takeAds(amount);
                    if (ads != null && ads.size() != 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (AbstractAdLoader.this.listener != null) {
                                    AbstractAdLoader.this.listener.onAdsLoaded(AbstractAdLoader.this, ads);

                                    logReceived(ads.size());

                                    // The load finishes here only when the inventory covered the
                                    // whole request. For example, asking for 3 and getting 2
                                    // leaves 1 to come from requestAd.
                                    if (ads.size() == amount) {
                                        fail(null);
                                    }
                                }
                            }
                        });

                    }

                    // The remainder is counted apart from the posted delivery, so requestAd is
                    // asked only for what the inventory could not give.
                    remaining = amount;

                    if (ads != null) {
                        remaining -= ads.size();
                    }

                    if (remaining > 0) {
                        getPool().requestAd(context, this);
                    }

                }
            }

        }
    }

    protected static void logInventory(AdPlacementController controller, String siteId, int amount) {
        // Inventory is logged only for placements with a positive preload count; the three
        // outcomes are empty, enough for this amount, and short ("owe").
        if (controller != null && amount > 0 && controller.getConfig().getPreload() != null && controller.getConfig().getPreload().getInventory() > 0) {
            if (controller.getInventorySize() == 0) {
                Analytics.logEvent("AcbAd_Load_Inventory", "currentInventory_" + siteId, "0", "connected_" + siteId, String.valueOf(NetworkUtils.isNetworkConnected()), "running_" + siteId, String.valueOf(controller.isLoading()));
            } else if (amount <= controller.getInventorySize()) {
                Analytics.logEvent("AcbAd_Load_Inventory", "currentInventory_" + siteId, "enough");
            } else {
                Analytics.logEvent("AcbAd_Load_Inventory", "currentInventory_" + siteId, "owe");
            }
        }
    }

    protected void logFailure(int remain, int total, ErrorInfo error) {
        if (total > 0 && getPool() != null) {

            if (listener != null) {
                Analytics.logEvent("Owe_AcbAD", "with_listener", placement + "_" + String.valueOf(remain));
            } else {
                Analytics.logEvent("Owe_AcbAD", "no_listener", placement + "_" + String.valueOf(remain));
            }

            // A load that got everything it asked for counts as an "Owe" event with 0 but is not
            // put into any failure category.
            if (remain == 0) {
                return;
            }

            if (error != null) {
                // error codes 2 and 13 are counted as network failures
                if (error.getCode() == 2 || error.getCode() == 13) {
                    Analytics.logEvent("AcbAd_No_Network", "Overall", placement + (listener != null ? "_listener" : "_nolistener"));
                } else {
                    Analytics.logEvent("AcbAd_ERROR_EXCLUDE_NETWORK", "Overall", placement + (listener != null ? "_listener" : "_nolistener"));
                }
            } else {
                if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NoNetwork) {
                    Analytics.logEvent("AcbAd_No_Network", "Overall", placement + (listener != null ? "_listener" : "_nolistener"));
                }
            }
        }
    }

    protected abstract AdPlacementController getPool();


    /**
     * This method shall be called after consider ratio factor, and rest Ad shall be pull asynchronously
     * from {@link AdPlacementController} to avoid block the request
     *
     * @return {@code int} representing amount of Ad still remaining to be loaded
     */
    protected int pullAds() {

        // Ads are taken from the shared pool only up to this loader's own remaining count, so
        // other loaders on the same pool keep their own shortfalls.
        final List<Ad> ads = getPool().takeAds(remaining);

        if (ads != null && ads.size() != 0) {
            // Ads seen as duplicates are held back rather than dropped; finish gives them back to
            // the pool through mergeLoadedAds.
            if (isDedupeEnabled()) {
                if (validAds == null) {
                    validAds = new CopyOnWriteArrayList<Ad>();
                }

                if (duplicateAds == null) {
                    duplicateAds = new CopyOnWriteArrayList<Ad>();
                }

                Iterator<Ad> iterator = ads.iterator();
                while (iterator.hasNext()) {
                    Ad ad = iterator.next();
                    if (isDuplicate(ad)) {
                        // The ad is removed through the iterator, so the list must allow removal;
                        // the duplicates do not count against remaining.
                        iterator.remove();
                        if (Logger.isDebugging()) {
                            Logger.debug("Duplicate ad {" + ad.describe() + "}");
                        }
                        duplicateAds.add(ad);
                    } else {
                        validAds.add(ad);
                    }
                }
            }
            if (ads.size() != 0) {

                notifyAdsLoaded(ads);

                logReceived(ads.size());

                remaining -= ads.size();

            }
        }

        // This also runs when the pool gave nothing, so a remaining count already at or below zero
        // ends the load.
        if (remaining <= 0) {
            fail(null);
        }

        return remaining;

    }

    /**
     * notify listener that Ad has been loaded
     * <p>
     * Method shall be asynchronously called by proxy to avoid block event of proxy
     * This is on the foreground thread(application main thread)
     *
     * @param ads Ad list
     */
    private void notifyAdsLoaded(final List<Ad> ads) {
        if (!finished && handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (listener != null) {
                        // Finished is checked again inside the runnable because a finish may run
                        // between posting and delivery.
                        if (finished) {
                            return;
                        }
                        listener.onAdsLoaded(AbstractAdLoader.this, ads);
                    }
                }
            });

        }
    }

    void fail(final ErrorInfo error) {
        // Once finished, or before load has made a handler, no finish is posted, so the listener
        // gets onLoadFinished at most once.
        if (!finished && handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    finish(error);
                }
            });

        }
    }

    /**
     * notify listener that controller has finished loading
     * <p>
     * Method shall be asynchronously called by proxy to avoid block event of proxy
     * This is on the foreground thread(application main thread)
     *
     * @param error reason of the failure leading finish of load
     */
    protected void finish(final ErrorInfo error) {
        if (!finished) {
            logFailure(remaining, requested, error);

            if (listener != null) {
                // The valid list is only there for duplicate checks within one load; clearing it
                // keeps the next load from rejecting fresh ads as repeats.
                if (validAds != null) {
                    validAds.clear();
                }

                // Duplicates are returned only when a listener is still set; after a cancel, reset
                // has removed the listener and these ads are never merged back.
                if (duplicateAds != null && duplicateAds.size() > 0) {
                    getPool().mergeLoadedAds(duplicateAds);
                    duplicateAds.clear();
                }

                listener.onLoadFinished(AbstractAdLoader.this, error);
                 Analytics.logEvent("AcbAdLoader_load_Ad_C", "onAdFinished", placement);
            }

            // Reset removes every pending callback, including the timeout and any ads not yet
            // delivered.
            reset();
        }

    }

    private void logReceived(int count) {
        for (int i = 0; i < count; i++) {
            Analytics.logEvent("AcbAdLoader_load_Ad_C", "onAdReceived", placement);
        }
    }

    private void reset() {
        listener = null;
        pool = null;
        finished = true;

        if (handler != null) {
            // A null token removes all callbacks and messages on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancel load if load previously called
     * Listener will be reset<br />
     * Loaded Ad will be asked by {@link AdPlacementController} and keep AdList from inventory
     * so the loaded AdList will be discarded
     */
    public void cancel() {
        if (!finished) {
            Analytics.logEvent("AcbAdLoader_load_Ad_C", "cancel", placement + (listener == null ? "_no_listener" : "_with_listener"));
        }

        // Pool is a field that is not set anywhere shown, so this runs only if a subclass assigns
        // it; pending requests are otherwise left with the controller.
        if (pool != null) {
            pool.cancelRequest(this);
        }

        reset();
    }

    public AbstractAdLoader(Context context, String siteId) {
        this.context = context;
        this.placement = siteId;
    }

    private boolean isDuplicate(Ad ad) {
        return NetworkUtils.containsAd(validAds, ad);
    }

    private boolean isDedupeEnabled() {
        // A missing pool means no dedupe, so pullAds then passes on every ad it takes.
        return getPool() != null ? getPool().getConfig().getLoaderDeDuplicate() : false;
    }
}

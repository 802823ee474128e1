/*
 * Keeps a per-placement pool of loaded ads sorted by CPM and decides when to load more.
 * Connectivity, screen and session events, and the calls requestAd, preloadAds and cancelRequest,
 * all post work onto one background Handler. On that thread, refreshLoad picks the preload
 * strategy and updateInventory starts or cancels the main AdLoader and the PreemptionLoader.
 * Loader results arrive in onSuccess, where they are filtered, merged into the inventory and
 * offered to pending requests; onError fails every pending request. takeAds hands the best
 * unexpired ads to a caller and triggers a refill, while the inventory itself is guarded by the
 * instance lock.
 */
package com.bravoria.placement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.VendorRegistry;
import com.bravoria.commonutils.utils.DebugLog;
import com.bravoria.loader.AdLoader;
import com.bravoria.loader.AdLoaderBase;
import com.bravoria.loader.PreemptionLoader;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdPlacementController implements AdLoaderBase.Listener, ConnectivityMonitor.ConnectivityListener {

    /**
     * System connectivity service, cached in the constructor and read by isNetworkAvailable for
     * the Wi-Fi-only check.
     */
    private ConnectivityManager connectivityManager;

    private PlacementConfig config;
    private AdCacheManager callback;
    private Context appContext;
    private AdLoader loadStrategy;
    /**
     * Caller requests waiting for ads: added by requestAd, removed by cancelRequest, dropped in
     * onSuccess when pullAds returns 0, or cleared all at once by onError.
     */
    private List<AbstractAdLoader> pendingRequests = new ArrayList<>();
    /**
     * Loaded ads, kept in descending CPM order by addAdsToInventory so the head is the best
     * candidate; the synchronized accessors read and change it under the instance lock.
     */
    private LinkedList<Ad> inventory = new LinkedList<>();
    private PreemptionLoader preemptionStrategy;

    /**
     * Last connectivity seen by onConnectivityChanged. It is set in the constructor before the
     * monitor can call back, so the comparison there never unboxes null.
     */
    private Boolean networkConnected;

    /**
     * Whether the preload path may load: set from isNetworkAvailable when requestAd runs without a
     * request, cleared by stopLoading, read by adjustLoading.
     */
    private boolean networkAvailable;

    /**
     * Static, so every controller instance shares one background thread and their posted tasks run
     * one after another.
     */
    private static Handler handler = null;

    /**
     * Gates the MANUAL strategy in refreshLoad: while false, that branch stops loading.
     */
    private boolean manualPreload = false;

    /**
     * Ads still wanted under the INITIATIVE strategy: set by preloadAds, reduced by the net count
     * added in addAdsToInventory, zeroed by resetInitiative; adjustLoading uses it as the load
     * limit.
     */
    private int initiativeRemaining = 0;



    /**
     * Runs the check on the handler thread and refreshes only when the connected state actually
     * flipped, so repeated broadcasts with no change are ignored.
     */
    @Override
    public void onConnectivityChanged() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean connected = NetworkUtils.isNetworkConnected();
                if (connected != networkConnected) {
                    refreshLoad();
                    networkConnected = connected;
                }
            }
        });
    }

    /**
     * Screen on/off only matters to the APP strategy, whose refreshLoad branch loads while the
     * screen is on and stops while it is off.
     */
    @Override
    public void onScreenStateChanged() {
        if ((config.getPreload() != null && config.getPreload().getStrategy() == PlacementConfig.PreloadConfig.PreloadStrategy.APP)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshLoad();
                }
            });
        }
    }

    /**
     * Captures the initial connectivity before registering with the monitor, so
     * onConnectivityChanged has a baseline, then queues the first refreshLoad on the handler
     * instead of loading on the caller's thread.
     */
    public AdPlacementController(Context context, PlacementConfig config, AdCacheManager callback) {
        Logger.debug("AcbAdPlacementController  construct  " + this);
        Logger.debug("AcbAdPlacementController  construct  isPreload  " + (config != null && config.getPreload() != null));
        this.config = config;
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        networkConnected = NetworkUtils.isNetworkConnected();
        connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityMonitor.getInstance().addListener(this);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshLoad();
            }
        });
    }

    public PlacementConfig getConfig() {
        return this.config;
    }

    /**
     * True while the main loader exists and reports any status other than IDLE; false before
     * getLoadStrategy has created it.
     */
    synchronized boolean isLoading() {
        return loadStrategy != null && loadStrategy.getStatus() != AdLoaderBase.LoadStatus.IDLE;
    }

    /**
     * Stricter than NetworkUtils.isNetworkConnected: it needs isConnected, not merely connecting.
     * With preloadOnlyInWifi set, a non-Wi-Fi network counts as unavailable and is logged to
     * analytics with the placement name.
     */
    private boolean isNetworkAvailable() {
        boolean available = false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (this.config.getPreloadOnlyInWifi() && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                Analytics.logEvent("AcbAdPlacementController", "PreloadOnlyInWifi", this.config.getName());
            } else {
                available = true;
            }
        }
        return available;
    }


    //PreLoad触发流程
    private void refreshLoad() {
        // Unregistering first means only the SESSION branch re-adds the listener, so no other
        // strategy reacts to session events. A null preload config does nothing, and INITIATIVE
        // falls to default, so only preloadAds drives it.
        EventManager.removeListener(this.eventListener);
        if (this.config.getPreload() != null) {
            switch (this.config.getPreload().getStrategy()) {
                case SESSION:
                    // Session start and end each post another refreshLoad, which re-checks
                    // isSessionStarted.
                    EventManager.addListener("hs.diverse.session.SESSION_START", this.eventListener);
                    EventManager.addListener("hs.diverse.session.SESSION_END", this.eventListener);
                    if (net.vallara.common.session.SessionManager.getInstance().isSessionStarted()) {
                        // requestAd with no request re-evaluates network availability and then
                        // runs updateInventory, which starts preloading if there is room.
                        requestAd(null, null);
                    } else {
                        stopLoading();
                    }
                    return;
                case APP:
                    // Queried on every refresh; onScreenStateChanged triggers this path for screen
                    // on/off broadcasts.
                    if (((PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                        requestAd(null, null);
                        return;
                    } else {
                        stopLoading();
                        return;
                    }
                case MANUAL:
                    if (this.manualPreload) {
                        requestAd(null, null);
                        return;
                    } else {
                        stopLoading();
                        return;
                    }
                default: return;
            }
        }
    }

    //On UI Request 展示流程 从Preload Inventory取相应广告展示
    public synchronized List<Ad> takeAds(int count) {
        // Walks the inventory from highest CPM, skipping expired ads and, if loaderDeDuplicate is
        // set, any ad equal to one already chosen. Example: count 2 over [A expired, B, C, D]
        // returns [B, C]. Expired ads are left in place here.
        List<Ad> ads = new ArrayList<>();
        // A zero or negative count returns an empty list without touching the inventory or
        // triggering a refill.
        if (count < 1) {
            return ads;
        }
        for (Ad ad : this.inventory) {
            if (!ad.isExpired()) {
                if (getConfig().getLoaderDeDuplicate() && NetworkUtils.containsAd(ads, ad)) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("Duplicate ad {" + ad.describe() + "}");
                    }
                    continue;
                }
                ads.add(ad);
            }
            if (ads.size() == count) {
                break;
            }
        }
        // Taken ads leave the inventory with their listeners cleared. They are not expired, so
        // removeAd does not release them and the caller receives usable ads.
        for (Ad ad : ads) {
            removeAd(ad);
        }
        // Posts a refill pass so the preload strategy can replace what was taken; removeAd has
        // already posted one per ad.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdPlacementController.this.updateInventory(null);
            }
        });
        return ads;
    }

    /**
     * The inventory is sorted highest CPM first, so the first unexpired ad holds the best live
     * CPM. Float.MAX_VALUE is returned when every ad is expired or the pool is empty;
     * updatePreemption passes the result to the preemption loader.
     */
    private synchronized Float getTopCpm() {
        Iterator<Ad> it = this.inventory.iterator();
        while (it.hasNext()) {
            Ad ad = it.next();
            if (!ad.isExpired()) {
                return ad.getCpm();
            }
        }
        return Float.MAX_VALUE;
    }

    private synchronized boolean isInventoryEmpty() {
        return this.inventory.isEmpty();
    }

    /**
     * A null argument removes the head, i.e. the highest-CPM ad. The inventory must then be
     * non-empty, since LinkedList.get(0) throws IndexOutOfBoundsException otherwise.
     */
    private synchronized void removeAd(Ad ad) {
        if (ad != null) {
            // Detaching the listeners stops a later expire or timeout callback from posting
            // another removal for this ad.
            ad.setListener(null);
            ad.setTimeoutListener(null);
            this.inventory.remove(ad);
        } else {
            ad = this.inventory.get(0);
            ad.setListener(null);
            ad.setTimeoutListener(null);
            this.inventory.remove(0);
        }
        // Only expired ads are released here; live ones are being handed to a caller by takeAds.
        if (ad.isExpired()) {
            ad.release();
        }
        if (Logger.isDebugEnabled()) {
            Logger.debugTagged("AdPlacementController Inventory", "Ad Inventory : " + this.inventory.size() + "   :removed");
        }
        if (Logger.isDebugEnabled() && config != null && config.getPreload() != null) {
            Logger.debugTagged("AcdAd-Test", "remove Ad from inventory. currentInventory=" + this.inventory.size() + ", inventory=" + this.config.getPreload().getInventory());
        }
        // Every removal queues an updateInventory so adjustLoading can top the pool back up.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdPlacementController.this.updateInventory(null);
            }
        });
    }

    private synchronized Handler getHandler() {
        // The class lock guards the static handler across instances, since the method's own
        // synchronized only locks this controller.
        synchronized (AdPlacementController.class) {
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("com.bravoria.loadcontroller.AcbAdPlacementController", 10);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            return handler;
        }
    }

    private synchronized AdLoader getLoadStrategy() {
        // Created lazily and only when a pool config exists; otherwise it stays null and
        // adjustLoading returns without loading. Registering this controller as listener routes
        // results to onSuccess and onError.
        if (loadStrategy == null && config.getPoolConfig() != null) {
            loadStrategy = new AdLoader(config.getPoolConfig());
            loadStrategy.setListener(this);
        }
        return loadStrategy;
    }

    private synchronized PreemptionLoader getPreemptionStrategy() {
        // Built even when the pool config is null. Its results also reach onSuccess and are merged
        // like main-loader results, while onError ignores its failures.
        if (preemptionStrategy == null) {
            preemptionStrategy = new PreemptionLoader(appContext, config.getPoolConfig(), config.getPreemption());
            preemptionStrategy.setListener(this);
        }
        return preemptionStrategy;
    }

    /**
     * Receives the session start/end events registered by refreshLoad and defers the refresh to
     * the handler thread.
     */
    private Listener eventListener = new Listener() {
        @Override
        public void onEvent(String event, Event args) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdPlacementController.this.refreshLoad();
                }
            });
        }
    };

    /**
     * context is used only by adjustLoading under the INITIATIVE strategy; other strategies load
     * with the application context.
     */
    public void requestAd(Context context, AbstractAdLoader request) {
        getHandler().post(new Runnable() {
            public void run() {
                // A real request is queued without rechecking the network, so networkAvailable
                // keeps its last value; only the preload path with a null request refreshes it.
                if (request != null) {
                    Logger.debugTagged("AcdAd-Test", request.placement+": initiative request");
                    pendingRequests.add(request);
                } else {
                    if (AdPlacementController.this.isNetworkAvailable()) {
                        networkAvailable = true;
                    } else {
                        networkAvailable = false;
                    }
                }
                updateInventory(context);
            }
        });
    }

    void cancelRequest(final AbstractAdLoader request) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Removing the request may leave no pending work, in which case updateInventory
                // lets adjustLoading cancel the loader.
                if (request != null) {
                    Logger.debugTagged("AcdAd-Test", request.placement+": cancelled");
                    pendingRequests.remove(request);
                    updateInventory(null);
                }
            }
        });
    }

    /**
     * Orders by CPM, then by expiry, with the earlier-expiring ad ranked higher. Examples: CPM 2
     * vs 1 gives 1. Equal CPM with lhs expiring at 100 and rhs at 200 leaves res at 1, and
     * reversed expiries give -1. Identical CPM and expiry give 0.
     */
    private int compareAds(Ad lhs, Ad rhs) {
        int res = 1;
        if (lhs.getCpm() > rhs.getCpm()) {
            res = 1;
        } else if (lhs.getCpm() < rhs.getCpm()) {
            res = -1;
        } else if (lhs.getExpireTime() > rhs.getExpireTime()) {
            res = -1;
        } else if (lhs.getExpireTime() >= rhs.getExpireTime()) {
            res = 0;
        }
        return res;
    }

    /**
     * Used by onSuccess with Collections.sort, which puts ads with smaller compareAds results
     * first, so the loaded list starts with the lowest CPM.
     */
    private class AdComparator implements Comparator<Ad> {
        @Override
        public int compare(Ad lhs, Ad rhs) {
            return compareAds(lhs, rhs);
        }
    }

    public void preloadAds(final Context context, final int count) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Works only under the INITIATIVE strategy; otherwise it just logs. Example: count
                // 5 with 2 ads held sets initiativeRemaining to 3 and starts a load, while count 2
                // with 2 held zeroes it.
                if (getConfig().getPreload() != null && config.getPreload().getStrategy() == PlacementConfig.PreloadConfig.PreloadStrategy.INITIATIVE) {
                    if (count > inventory.size()) {
                        initiativeRemaining = count - inventory.size();
                        // requestAd posts again, so this load pass runs after the current task
                        // finishes and uses the caller's context.
                        requestAd(context, null);
                    } else {
                        initiativeRemaining = 0;
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("count <= ads.size, initiativePreload stop work");
                        }
                    }
                } else if (Logger.isDebugEnabled()) {
                    Logger.debug("Controller Preload strategy is not initiative, can't call this function");
                }
            }
        });
    }

    private void resetInitiative() {
        initiativeRemaining = 0;
        stopLoading();
    }

    /**
     * Clearing networkAvailable makes adjustLoading treat preloading as off; loading still
     * continues while pendingRequests is non-empty.
     */
    private void stopLoading() {
        networkAvailable = false;
        updateInventory(null);
    }

    /**
     * updatePreemption reads the main loader's status, so it runs after adjustLoading has started
     * or cancelled it.
     */
    private void updateInventory(Context context) {
        adjustLoading(context);
        updatePreemption();
    }

    private void adjustLoading(Context context) {
        // A caller's context is honoured only for INITIATIVE preloads; every other path uses the
        // application context.
        if (context == null || this.config.getPreload() == null || this.config.getPreload().getStrategy() != PlacementConfig.PreloadConfig.PreloadStrategy.INITIATIVE) {
            context = this.appContext;
        }
        if (getLoadStrategy() == null) {
            return;
        }
        // How many more ads preloading wants: initiativeRemaining under INITIATIVE, else the
        // configured inventory target minus the current size. Example: a target of 3 with 1 held
        // gives 2. Without a preload config it stays 0.
        int limiation= 0;
        if(config.getPreload()!=null){
            if(this.config.getPreload().getStrategy()== PlacementConfig.PreloadConfig.PreloadStrategy.INITIATIVE){
                limiation = initiativeRemaining;
            }
            else{
                limiation = config.getPreload().getInventory()- inventory.size();
            }
        }
        // Loading stops unless preloading still needs ads or requests are pending
        if (this.config.getPreload() == null || !this.networkAvailable || (this.networkAvailable  && limiation <= 0)) {
            if (this.pendingRequests.size() == 0) {
                getLoadStrategy().cancelPendingTasks();
                if (Logger.isDebugEnabled()) {
                    Logger.debugTagged("AdPlacementController", "Stop AdLoad Strategy");
                    return;
                }
                return;
            }
        }
        if (this.config.getPreload() == null || !this.networkAvailable || limiation <= 0) {
            if (this.pendingRequests.size() == 0){
                return;
            }
        }

        // Passes whether caller requests are pending alongside the context.
        getLoadStrategy().startLoad(context, this.pendingRequests.size() != 0);
        if (Logger.isDebugEnabled()) {
            Logger.debugTagged("AdPlacementController", "Start AdLoad Strategy");
        }

    }

    private void updatePreemption() {
        DebugLog.debug(getClass().getName(), "preemptionStrategyModified");
        // Preemption stops when it is not configured or not enabled, while the main loader is
        // RUNNING, or when the inventory is empty; otherwise it starts with the top live CPM as
        // its argument.
        if (getConfig() == null || getConfig().getPreemption() == null || !getConfig().getPreemption().isEnable() || (getLoadStrategy() != null && getLoadStrategy().getStatus() == AdLoaderBase.LoadStatus.RUNNING) || isInventoryEmpty()) {
            getPreemptionStrategy().stopLoad();
        } else {
            getPreemptionStrategy().startLoad(getTopCpm().floatValue());
        }
    }


    private boolean isPackageInstalled(String packageName) {
        // Any lookup failure counts as not installed. NameNotFoundException is the expected case,
        // and other runtime errors are also reported to analytics.
        boolean isInstalled = true;
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        } catch (RuntimeException e2) {
            Analytics.logEvent("AcbAd_PackageException", "exception", e2.toString());
            isInstalled = false;
        }
        return isInstalled;
    }

    private void filterPackageAds(List<Ad> newAds) {
        Iterator<Ad> it = newAds.iterator();
        while (it.hasNext()) {
            Ad toCheckAd = it.next();
            // getAdType is checked as a package name. Ads with an empty value are always kept, and
            // those whose package is installed on the device are dropped.
            if (!TextUtils.isEmpty(toCheckAd.getAdType()) && isPackageInstalled(toCheckAd.getAdType())) {
                it.remove();
                if (Logger.isDebugEnabled()) {
                    Logger.debugTagged("AcdAd-Test", "Remove ad(packageName=" + toCheckAd.getAdType() + ") due to filterPackage");
                }
            }
        }
    }

    private synchronized void addAdsToInventory(boolean checkGoodAppsRepeat, List<Ad> inventory, List<Ad> loadedAds) {
        // The list parameter shadows the field, and mergeLoadedAds passes the field itself; limit
        // records the starting size so the net number of ads added can be computed at the end.
        int limit = inventory.size();
        for (int index = 0; index < loadedAds.size(); index++) {
            Ad loadedAd = loadedAds.get(index);
            // Expiry and timeout both post removeAd to the handler for this ad, and removeAd
            // clears these listeners again.
            loadedAd.setListener(new Ad.StateListener() {
                @Override
                public void onExpiring(Ad ad) {

                }

                @Override
                public void onExpired(final Ad expiredAd) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            removeAd(expiredAd);

                        }
                    });
                    Analytics.logEvent("AcbAd_Expire", "pool", config.getName());
                }
            });
            loadedAd.setTimeoutListener(new Ad.TimeoutListener() {

                @Override
                public void onTimeout(final Ad ad) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            removeAd(ad);
                        }
                    });
                }
            });
            // These pre-cache flags fetch the icon and the image ahead of showing.
            if (this.config.getPreCacheIcon()) {
                loadedAd.preCacheIcon();
            }
            if (this.config.getPreCacheImage()) {
                loadedAd.preCacheImage();
            }
            // Inserts before the first held ad that the new ad ranks at or above, keeping highest
            // CPM first. Example: with held CPMs [5, 3, 1], a new CPM 3 ad lands at index 1 if it
            // expires no later than the held 3, else at index 2. With no match it is appended.
            int insertPosition = -1;
            for (int i = 0; i < inventory.size(); i++) {
                if (compareAds(loadedAd, inventory.get(i)) >= 0) {
                    insertPosition = i;
                    break;
                }
            }
            if (insertPosition == -1) {
                insertPosition = inventory.size();
                inventory.add(loadedAd);
            } else {
                inventory.add(insertPosition, loadedAd);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debugTagged("AcdAd-Test", "add ad(" + loadedAd.describe() + ") into inventory");
            }
            if (checkGoodAppsRepeat) {
                // Of two equal ads the one with higher CPM, then later expiry, is kept
                int duplicateAdPosition = -1;
                // Only the first equal ad found is compared; the loser is either that ad at
                // itIndex or the new ad at insertPosition.
                for (int itIndex = 0; itIndex < inventory.size(); itIndex++) {
                    Ad itAd = inventory.get(itIndex);
                    if (itAd != loadedAd && loadedAd.equals(itAd)) {
                        if (loadedAd.getCpm() > itAd.getCpm()) {
                            duplicateAdPosition = itIndex;
                            break;
                        } else if (loadedAd.getCpm() < itAd.getCpm()) {
                            duplicateAdPosition = insertPosition;
                            break;
                        } else if (loadedAd.getExpireTime() > itAd.getExpireTime()) {
                            duplicateAdPosition = itIndex;
                            break;
                        } else {
                            duplicateAdPosition = insertPosition;
                            break;
                        }
                    }
                }
                if (duplicateAdPosition != -1) {
                    Ad toDeleteAd = inventory.get(duplicateAdPosition);
                    toDeleteAd.setListener(null);
                    toDeleteAd.setTimeoutListener(null);
                    // The discarded duplicate is released at once and never reaches a caller.
                    toDeleteAd.release();
                    inventory.remove(duplicateAdPosition);
                    Analytics.logEvent("AcbAd_Repeat", this.config.getName(), toDeleteAd.getAdapterConfig().getAdapterName());
                    if (Logger.isDebugEnabled()) {
                        Logger.debugTagged("AcdAd-Test", "remove ad(" + toDeleteAd.describe() + ") from inventory");
                    }
                }
            }

        }
        if (this.config.getPreload() != null && this.config.getPreload().getStrategy() == PlacementConfig.PreloadConfig.PreloadStrategy.INITIATIVE) {
            // Counts net growth, so duplicates removed in the loop are not counted. Example: 5
            // remaining and 2 held, then 3 loaded with one duplicate dropped, leaves 4 held and 3
            // remaining. Negative results clamp to 0.
            this.initiativeRemaining -= inventory.size() - limit;
            if (initiativeRemaining < 0) {
                this.initiativeRemaining = 0;
            }
        }
        if (Logger.isDebugEnabled() && this.config != null && this.config.getPreload() != null) {
            Logger.debugTagged("AcdAd-Test", "add Ad to inventory. currentInventory=" + this.inventory.size() + ", inventory=" + this.config.getPreload().getInventory());
        }

    }

    /**
     * Merges, logs, then re-runs updateInventory so loading is stopped or continued against the
     * new inventory size and preemption sees the new top CPM.
     */
    void mergeLoadedAds(List<Ad> ads) {
        addAdsToInventory(this.config.getDeDuplicate(), this.inventory, ads);
        logInventory();
        updateInventory(null);
    }

    private synchronized void logInventory() {
        if (Logger.isLoggable()) {
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("Ads in Pool : \n");
            Iterator<Ad> it = this.inventory.iterator();
            while (it.hasNext()) {
                Ad ad = it.next();
                logInfo.append(String.format("(vendor = %s, CPM = %f)\n", new Object[]{ad.getAdapterConfig().getAdapterName(), Float.valueOf(ad.getCpm())}));
            }
            DebugLog.debug(getClass().getName(), logInfo.toString());
        }
    }

    /**
     * Logs at most once per ad: the first config id that is a registered vendor triggers both
     * analytics calls and ends the loop. Null or empty id lists log nothing.
     */
    private void reportHcpm(Ad ad) {
        String[] source = ad.getConfig().getIds();
        if (!(source == null || source.length == 0)) {
            int i = 0;
            while (i < source.length) {
                if (VendorRegistry.getVendors().contains(source[i])) {
                    Analytics.logEvent("AcbAdNative_HCPM", "Received", this.config.getName() + "_" + source[i]);
                    Analytics.reportEvent("HCPM_Received_" + this.config.getName(), null);
                    return;
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    public void onSuccess(AdLoaderBase loader, List<Ad> ads) {

        // getLoadStrategy may create the loader if it does not exist yet; the label only tells the
        // two loaders apart in the log.
        DebugLog.debug(getClass().getName(), (loader == getLoadStrategy() ? "LoadStrategy" : "PreemptionStrategy") + " loaded " + (ads == null ? 0 : ads.size()) + " ads");
        Collections.sort(ads, new AdComparator());
        for (Ad ad : ads) {
            ad.setUiTag(this.config.getName());
            Analytics.logEvent("Ad_Controller", "onAdReceived", this.config.getName() + "_" + ad.getAdapterConfig().getAdapterName());
            reportHcpm(ad);
        }
        // Filtering runs after the per-ad analytics, so filtered ads are still counted as
        // received.
        if (this.config.getPackageFilter()) {
            filterPackageAds(ads);
        }
        mergeLoadedAds(ads);
        // Pending requests are offered ads in queue order until the inventory runs dry. A request
        // whose pullAds returns 0 is dropped; the others stay queued.
        Iterator<AbstractAdLoader> requestIt = pendingRequests.iterator();
        while (requestIt.hasNext() && getInventorySize() != 0) {
            if (requestIt.next().pullAds() == 0) {
                requestIt.remove();
            }
        }
        // A second pass after requests may have been served and removed, so loading reflects the
        // remaining pending count.
        updateInventory(null);
    }

    @Override
    public void onError(AdLoaderBase loader, ErrorInfo ex) {
        // Only failures of the main loader affect requests; preemption errors are ignored. Each
        // pending request is failed with the given error, or with a generic ErrorInfo when it is
        // null, and then removed.
        if (loader == getLoadStrategy()) {
            Iterator<AbstractAdLoader> requesteIt = pendingRequests.iterator();
            while (requesteIt.hasNext()) {
                requesteIt.next().fail(ex != null ? ex : new ErrorInfo(1, "AdLoadedFailed"));
                requesteIt.remove();
            }
            // Under INITIATIVE the preload is abandoned: the remaining count is zeroed and
            // stopLoading re-runs updateInventory with the network flag cleared.
            if (this.config.getPreload() != null && this.config.getPreload().getStrategy() == PlacementConfig.PreloadConfig.PreloadStrategy.INITIATIVE)
                resetInitiative();
        }
    }

    public synchronized int getInventorySize() {
        return this.inventory.size();
    }
}

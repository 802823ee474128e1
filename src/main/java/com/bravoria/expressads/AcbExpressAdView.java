/*
 * Hosts a rotating express ad inside a relative layout: refreshAd loads one ad through an
 * ExpressAd loader or reuses an unexpired preloaded one, showAd wraps its view in a centered frame
 * and slides it in over the previous one, and the completion runnable then preloads and schedules
 * the next refresh. Refreshes only put an ad on screen while the view counts as visible. Attach,
 * detach, window visibility and the public onShown/onHidden calls all feed updateVisibility, which
 * keeps the active flag apart from viewability. Becoming visible restarts refreshing and timing,
 * while becoming invisible reports load and show counts and visible time, cancels the timer and
 * preloads. A config-change observer reloads the placement config until destroy is called.
 */
package com.bravoria.expressads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravoria.adadapter.ViewAd;
import com.bravoria.commonutils.timer.HandlerTimer;
import com.bravoria.expressads.nativeads.ExpressNativeAd;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AcbExpressAdView extends RelativeLayout{

    /**
     * Receives the single ad from loadAd, or null when nothing was loaded.
     */
    private interface AdLoadCallback {
        void onAdLoaded(ViewAd ad);
    }

    /**
     * Called after each ad finishes sliding in, and on every click of the current ad.
     */
    public interface ExpressAdViewListener {
        void onAdShown(AcbExpressAdView adView);
        void onAdClicked(AcbExpressAdView adView);
    }

    private final String placementName;
    /**
     * Replaced on every config change; null leaves auto refresh off and the interval at 0.
     */
    private ExpressAdPlacement config;

    /**
     * Set for the duration of a load; it is cleared in onAdLoadFailed, which is where loadAd
     * delivers its result.
     */
    private ExpressAd loader;
    private HandlerTimer refreshTimer;

    /**
     * loadCount counts load requests and showCount completed transitions; reportStats resets both
     * each time the view stops being visible.
     */
    private Integer loadCount = 0;
    private Integer showCount = 0;

    /**
     * active is driven by onShown/onHidden, while visible follows attachment and window visibility
     * and gates both showing and scheduling.
     */
    private boolean active;
    private boolean visible;

    /**
     * Stops refresh cycles from overlapping; it is set false only in the completion runnable that
     * refreshAd passes to loadAndShow.
     */
    private boolean refreshing = false;

    /**
     * Only the first click is recorded: clickTime and adType are set once and are not reset in
     * this class.
     */
    private long clickTime = 0;
    private boolean clicked = false;

    /**
     * An ad that is loaded but not yet displayed; showAd moves it into currentAdPair, or releases
     * it when it yields no view.
     */
    private ViewAd nextAd = null;

    private ExpressAdViewListener listener;
    private boolean destroyed;
    /**
     * Re-reads the placement config so the next scheduleRefresh sees the new interval and enabled
     * values.
     */
    private Listener configListener = new Listener() {
        @Override
        public void onEvent(String eventName, Event event) {
            if (eventName.equals("hs.commons.config.CONFIG_CHANGED")) {
                loadConfig(placementName);
            }
        }
    };
    /**
     * The ad on screen paired with the FrameLayout wrapping its view; transitionAds slides that
     * wrapper.
     */
    private Pair<ViewAd, View> currentAdPair;
    private String adType;

    /**
     * Start of the current visible period in ms, or -1 once reportStats has consumed it;
     * formatDuration turns -1 into "-1".
     */
    private long visibleStartTime=-1;

    public AcbExpressAdView(Context context, String placementName) {
        super(context);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.placementName = placementName;
        loadConfig(this.placementName);

        active = true;
        EventManager.addObserver("hs.commons.config.CONFIG_CHANGED", configListener);

        Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "newInstance");

        // active starts true and visible false, so this first refresh loads an ad but showAd only
        // runs the completion, leaving the ad in nextAd until the view becomes visible.
        refreshAd();

        Logger.debug("AcbExpressAdView", "new AcbExpressAdView");

        visibleStartTime=System.currentTimeMillis();
    }

    private boolean isVisible() {
        return visible;
    }

    private void setIsVisible(boolean visible) {
        this.visible=visible;
    }

    private void loadConfig(String placementName) {
        config = ExpressAdPlacement.create(placementName, ConfigManager.getMap("expressAds", placementName));
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener=listener;
    }

    private void preloadAd() {
        // Asks ExpressAd to cache one ad for this placement; nextAd is not changed here.
        ExpressAd.load(getContext(), 1, placementName);
    }

    private int getRefreshIntervalInMs() {
        // The config interval is in seconds; for example 30 gives 30000 ms, and a null config
        // gives 0.
        int interval = config==null ? 0 : config.getAutoRefreshConfig().getInterval() * 1000;
        return interval;
    }

    /**
     * Runs the runnable once after the interval, and does nothing unless the view is active, auto
     * refresh is enabled and the view is visible.
     */
    private void scheduleRefresh(final Runnable runnable) {
        if (!active)
            return;

        if (config==null || !config.getAutoRefreshConfig().isEnabled())
            return;

        if (!isVisible())
            return;

        // Cancelling first keeps at most one refresh timer pending.
        cancelRefresh();

        refreshTimer=new HandlerTimer();
        refreshTimer.schedule(runnable, getRefreshIntervalInMs());
    }

    private void cancelRefresh() {
        if (refreshTimer!=null) {
            refreshTimer.cancel();
        }
    }

    public void refreshAd() {
        // Destroyed or already refreshing views ignore the call, so a trigger that arrives while a
        // refresh is in flight is dropped rather than queued.
        if (destroyed)
            return;

        if (refreshing)
            return;

        refreshing=true;

        // The completion runs after the new ad has slid in, or at once when nothing could be
        // shown; it then preloads and arms the next auto refresh, which calls back into refreshAd.
        loadAndShow(new Runnable() {
            @Override
            public void run() {
                refreshing=false;

                preloadAd();
                scheduleRefresh(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "autoRefresh");
                        refreshAd();
                    }
                });
            }
        });
    }

    public void onShown() {
        // onShown and onHidden change the active flag and pass the current visible value along
        // unchanged.
        updateVisibility(true, visible);
    }

    /**
     * Stops the refreshes and the config changes for good, once the view is discarded.
     */
    public void destroy() {
        destroyed = true;
        cancelRefresh();
        EventManager.removeObserver(configListener);
    }

    public void onHidden() {
        updateVisibility(false, visible);
    }

    private void loadAndShow(final Runnable runnable) {

        Logger.debug(this.getClass().getName(), "start refreshAd");
        // A preloaded ad is reused unless it has expired; an expired one is released before it is
        // dropped and a fresh load starts.
        if (nextAd==null || nextAd.isExpired()) {
            if (nextAd!=null) {
                nextAd.release();
                nextAd=null;
            }
            loadAd(new AdLoadCallback() {
                @Override
                public void onAdLoaded(ViewAd ad) {
                    nextAd=ad;
                    showAd(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    });
                }
            });
        } else {
            showAd(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    private void loadAd(final AdLoadCallback callback) {
        // In debug builds, starting a load while a loader is still set raises an assertion;
        // otherwise the old loader is cancelled.
        if (Logger.isDebugging() && loader!=null) {
            throw new AssertionError("loader != null");
        }

        if (loader!=null) {
            loader.cancel();
        }

        loader = new ExpressAd(getContext(), placementName);

        Logger.debug(this.getClass().getName(), "start load ad");
        // Ads from onAdLoaded are collected, and onAdLoadFailed acts as the completion: it hands
        // on the first collected ad, or null when none arrived.
        loader.loadAds(1, new ExpressAd.ExpressAdListener() {
            private List<ViewAd> ads = new ArrayList<ViewAd>();
            @Override
            public void onAdLoaded(ExpressAd expressAd, List<ViewAd> adList) {
                if (adList!=null)
                    ads.addAll(adList);
            }

            @Override
            public void onAdLoadFailed(ExpressAd expressAd, ErrorInfo errorInfo) {
                Logger.debug(this.getClass().getName(), "load ad finished : " + errorInfo);
                loader=null;
                Analytics.logEvent("AcbExpressAd_loadad", "load_set_null", "placementName_" + placementName);
                callback.onAdLoaded(ads.size() == 0 ? null : ads.get(0));
            }
        });

        Analytics.logEvent("AcbExpressAd_loadad", "load", "placementName_" + placementName);
        // Counted once per request, whether or not an ad arrives.
        loadCount++;
    }

    private void showAd(final Runnable runnable) {
        // Every branch that cannot display an ad still runs the completion so refreshing is
        // cleared; while hidden, nextAd is kept for a later show.
        if (!isVisible()) {
            // not visible
            runnable.run();
        } else if (nextAd==null) {
            runnable.run();
        } else {
            View adView = nextAd.createView(getContext());
            // An ad that yields no view is released and dropped.
            if (adView==null) {
                nextAd.release();
                nextAd = null;
                runnable.run();
            } else {
                // Captured before currentAdPair is replaced, so transitionAds can slide the old ad
                // out and release it.
                final Pair<ViewAd, View> previous = currentAdPair;

                // The wrapper takes its content's size and is centered by a RelativeLayout rule.
                FrameLayout container = new FrameLayout(getContext());
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_IN_PARENT);
                container.setLayoutParams(layoutParams);
                container.addView(adView);

                currentAdPair = new Pair<ViewAd, View>(nextAd, container);
                nextAd=null;

                currentAdPair.first.setListener(new ViewAd.Listener() {
                    @Override
                    public void onAdClicked(ViewAd ad) {
                        if (listener!=null) {
                            listener.onAdClicked(AcbExpressAdView.this);
                        }

                        // The listener hears every click, but the click time and adapter name are
                        // kept from the first click only.
                        if (!clicked) {
                            clicked = true;
                            clickTime=System.currentTimeMillis();
                            adType=currentAdPair.first.getConfig().getAdapterName();
                        }

                        Analytics.logEvent("AcbExpressAd_Clicked", placementName, ad.getConfig().getAdapterName());
                    }
                });
                addView(container);

                // The transition waits for the wrapper's first layout pass, so the view is laid
                // out before it is animated.
                currentAdPair.second.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 and older releases use
                        // the earlier name; removing the listener makes the transition run only
                        // once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            currentAdPair.second.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            currentAdPair.second.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        transitionAds(previous, currentAdPair, new Runnable() {
                            @Override
                            public void run() {
                                // markShown is applied only to native express ads.
                                if (currentAdPair.first instanceof ExpressNativeAd) {
                                    ((ExpressNativeAd)currentAdPair.first).markShown();
                                }

                                // The completion runs before showCount and the listener are
                                // updated.
                                runnable.run();

                                showCount++;
                                notifyShown();

                                Analytics.logEvent("AcbExpressAd_Shown", currentAdPair.first.getConfig().getPlacement(), currentAdPair.first.getConfig().getAdapterName());
                            }
                        });
                    }
                });
            }
        }
    }

    private void notifyShown() {
        if (listener!=null) {
            listener.onAdShown(this);
        }
    }

    private void transitionAds(final Pair<ViewAd, View> previous, Pair<ViewAd, View> current, final Runnable runnable) {
        if (previous !=null) {
            // The old view slides left by this view's measured width over 500 ms, and is removed
            // and its ad released only when that animation ends.
            previous.second.animate().translationX(-getMeasuredWidth()).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(previous.second);
                    previous.first.release();
                }
            }).start();
        }

        // The new view starts one width to the right and slides to 0 while the old one leaves; for
        // example, at 1080 px wide it moves from 1080 to 0.
        float startX = getMeasuredWidth();
        current.second.setTranslationX(startX);
        current.second.animate().translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The completion waits for the slide-in, not the slide-out.
                runnable.run();
            }
        }).start();

    }

    /**
     * Sends the counters and the bucketed visible time, adding duration keys when nothing was
     * loaded or shown, then resets the counters.
     */
    private void reportStats() {
        Map<String, String> p=new HashMap<String, String>();
        p.put("loadCount_"+placementName, loadCount.toString());
        p.put("showCount_"+placementName, showCount.toString());

        String visibleTime=formatDuration(visibleStartTime, System.currentTimeMillis());
        // Cleared so that a second report before the view becomes visible again logs "-1".
        visibleStartTime=-1;

        if (loadCount==0)
            p.put("loadCount_0_duration_" + placementName, visibleTime);

        if (showCount==0)
            p.put("showCount_0_duration_" + placementName, visibleTime);

        Analytics.logEvent("AcbExpressAd_RefreshCount", p);

        Analytics.logEvent("AcbExpressAd_VisibleTime", placementName, visibleTime);

        loadCount=0;
        showCount=0;
    }

    private String formatDuration(long startTime, long eventTime) {
        long duration;
        if (startTime==-1) {
            return "-1";
        } else {
            // Integer division truncates to whole seconds.
            duration=(eventTime-startTime)/1000;
        }

        // Durations under 8 s are exact, 8 to 19 s fall in 4-second ranges, and longer ones give
        // "20s-"; for example 13 s gives 13/4*4 = 12, so "12-16s", and 5 s gives "5s".
        if (duration<8) {
            return String.valueOf(duration) + "s";
        } else if (duration<20) {
            long start = duration/4*4;
            long end = duration/4*4+4;
            return String.format(Locale.ENGLISH, "%d-%ds", start, end);
        } else {
            return "20s-";
        }
    }

    // applies a new active state, or the visibility while the active state is unchanged
    private void updateVisibility(boolean active, boolean visible) {
        // When the active flag changes, refreshing starts or stops and the visible argument is
        // ignored, so visible keeps its old value.
        if (this.active != active) {
            this.active = active;
            if (this.active) {
                refreshAd();
            } else {
                cancelRefresh();
            }
        } else {
            // active value not changed
            if (this.active) {
                // Viewability changes go through onViewabilityChanged, which reacts only to real
                // transitions.
                onViewabilityChanged(visible);
            } else {
                // do not trigger viewability change when inactive
                setIsVisible(visible);
            }
        }
    }

    // on viewable changed to true/false
    private void onViewabilityChanged(boolean newViewability) {
        // A repeated call with the same value does nothing, so attach and visibility callbacks can
        // both report true without a second refresh.
        if (isVisible() != newViewability) {
            setIsVisible(newViewability);
            if (isVisible()) {
                Analytics.logEvent("AcbExpressAd_Viewed", "placement", placementName);
                Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "visible");

                visibleStartTime=System.currentTimeMillis();

                Logger.debug(this.getClass().getName(), "become visible");

                // Shows the waiting nextAd if there is one, otherwise loads an ad.
                refreshAd();

                Logger.debug(this.getClass().getName(), "isShown: " + isShown());
            } else {
                Logger.debug(this.getClass().getName(), "become invisible");

                // Stats are reported before the timer is cancelled, and preloadAd asks for one ad
                // ahead of the next time the view becomes visible.
                reportStats();

                cancelRefresh();

                preloadAd();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug(this.getClass().getName(), "onVisibilityChanged");
        // Only VISIBLE counts as visible, so INVISIBLE and GONE both count as hidden; passing the
        // current active value means only viewability can change.
        updateVisibility(active, visibility==VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(this.getClass().getName(), "onAttachedToWindow");
        // Attaching counts as becoming visible, and detaching counts as becoming hidden.
        updateVisibility(active, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(this.getClass().getName(), "onDetachedFromWindow");
        updateVisibility(active, false);
    }

}

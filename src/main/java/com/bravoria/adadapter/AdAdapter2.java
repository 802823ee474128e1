/*
 * Abstract base for native ads: subclasses supply the ad texts, URLs and click wiring, and this
 * class fills a NativeAdContainerView, downloads icon and image files, and reports show,
 * impression and click analytics. Downloads are started on the main looper through
 * SharedAdManager. Each one is tagged with a per-instance string, so cancelLoadResources cancels
 * only this ad's tasks, and results are posted back to the thread that called loadResourcesAsync.
 * registerView is the display entry point: it binds content, logs events, then hands views to
 * registerClickableViews, while subclasses call handleClick to reach both click listeners.
 */
package com.bravoria.adadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.region.RegionInfo;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.download.FileDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AdAdapter2 extends Ad
{
    /**
     * The ordinals double as bit flags in AdConfig: APP is 1 and CONTENT is 2, so APP | CONTENT
     * gives 3. UNKNOWN is 0 and so matches any mask there. Reordering these constants changes
     * those values.
     */
    public static enum AdContentType
    {
        UNKNOWN, APP, CONTENT
    }

    /**
     * Main click callback, invoked on the main looper by handleClick and dropped by cancelTimer.
     */
    private ActionListener clickListener;
    /**
     * Second callback, run right after clickListener in the same posted runnable; subclasses set
     * and clear it.
     */
    private ActionListener extraClickListener;

    /**
     * Bit flags for the type mask of loadResourcesAsync; 0x01 | 0x02 = 3 requests both icon and
     * image.
     */
    public static int ICON_TYPE = 0x01;
    public static int IMAGE_TYPE = 0x02;

    public static interface ActionListener
    {
        public void onClick(Ad ad);
    }

    public static interface AdListener
    {
        public void onAdEvent(AdAdapter2 ad);
    }

    /**
     * Set by cancelLoadResources and not reset anywhere in this class, so once it is true every
     * later load result of this instance is dropped instead of reaching the caller's callback.
     */
    private boolean isCancelled;
    private AdListener adListener;

    public AdAdapter2(AdConfig config)
    {
        super(config);
    }

    public void setClickListener(ActionListener clickListener)
    {
        this.clickListener = clickListener;
    }

    protected void setExtraClickListener(ActionListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    protected void clearExtraClickListener() {
        this.extraClickListener = null;
    }

    /**
     * Hook for subclasses that render the main image themselves; the default asks the primary view
     * to load getImageUrl. bindViews empties the view before calling this.
     */
    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView primaryView)
    {
        primaryView.loadImage(context, getImageUrl());
    }

    protected void fillIconView(Context context, AcbNativeAdIconView iconTextView)
    {
        iconTextView.loadIcon(context, getIconUrl());
    }

    /**
     * Copies the ad texts into whichever optional child views the container provides and skips
     * absent ones. Each filled child is made non-clickable so it does not take the tap itself; the
     * views passed to registerClickableViews decide what reacts to clicks.
     */
    protected void bindViews(NativeAdContainerView view)
    {
        // bind ad content
        {
            View adTitleView = view.getAdTitleView();
            if (adTitleView != null)
            {
                adTitleView.setClickable(false);

                if (adTitleView instanceof TextView)
                {
                    ((TextView) adTitleView).setText(getTitle());
                }
            }

            View adSubTitleView = view.getAdSubTitleView();
            if (adSubTitleView != null)
            {
                adSubTitleView.setClickable(false);

                if (adSubTitleView instanceof TextView)
                {
                    ((TextView) adSubTitleView).setText(getSubTitle());
                }
            }

            View adBodyView = view.getAdBodyView();
            if (adBodyView != null)
            {
                adBodyView.setClickable(false);

                if (adBodyView instanceof TextView)
                {
                    ((TextView) adBodyView).setText(getBody());
                }
            }

            View adActionView = view.getAdActionView();
            if (adActionView != null)
            {
                adActionView.setClickable(false);

                // Button is a TextView subclass, so both branches set the same text; the TextView
                // branch covers plain labels.
                if (adActionView instanceof Button)
                {
                    ((Button) adActionView).setText(getActionText());
                } else if (adActionView instanceof TextView)
                {
                    ((TextView) adActionView).setText(getActionText());
                }
            }

            AcbNativeAdIconView iconTextView = view.getAdIconView();
            if (iconTextView != null)
            {
                iconTextView.setClickable(false);
                fillIconView(view.getContext(), iconTextView);
            }

            AcbNativeAdPrimaryView primaryView = view.getAdPrimaryView();
            if (primaryView != null)
            {
                primaryView.setClickable(false);
                // Cleared first so that binding the same container again does not leave the
                // previous image beside the new one.
                primaryView.removeAllViews();
                fillPrimaryView(view.getContext(), primaryView);
            }

            ViewGroup adChoiceView = view.getAdChoiceView();
            if (adChoiceView != null)
            {
                adChoiceView.removeAllViews();
                // INVISIBLE hides the emptied slot but keeps its space in the layout, unlike GONE.
                adChoiceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Receives the outcome of loadResourcesAsync once all requested files have finished, on the
     * caller's thread.
     */
    public static interface LoadCallback
    {
        public void onSuccess(AdAdapter2 ad);

        public void onFailure(AdAdapter2 ad, ErrorInfo errorInfo);
    }

    /**
     * Captures a Handler on the calling thread, so that thread must have a Looper or the Handler
     * constructor throws. The work then runs on the main looper, and both outcomes are posted back
     * through the captured handler. With a null callback the downloads still run but nothing is
     * reported.
     */
    public void loadResourcesAsync(final int type, final boolean preload, final LoadCallback callback)
    {
        final Handler handler = new Handler();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadResources(type, preload, callback == null ? null : new LoadCallback()
                {
                    @Override
                    public void onSuccess(final AdAdapter2 data)
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the posted runnable runs, not when the download
                                // finished, so a cancel that happens in between still suppresses
                                // the result.
                                if (!isCancelled) {
                                    callback.onSuccess(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final AdAdapter2 ad, final ErrorInfo errorInfo)
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancelled) {
                                    callback.onFailure(ad, errorInfo);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Runs on the main looper. Builds the list of files to fetch from the type mask and skips any
     * type whose URL is empty; for example, type 3 with an icon URL but no image URL queues only
     * the icon. Every queued task reports into one shared counter, and the callback fires once,
     * when the count reaches the list size.
     */
    private void loadResources(int type, final boolean preload, final LoadCallback callback)
    {

        final List<Pair<String, Integer>> pending = new ArrayList<Pair<String, Integer>>();
        if ((ICON_TYPE & type) == ICON_TYPE && !TextUtils.isEmpty(getIconUrl()))
        {
            pending.add(new Pair(getIconUrl(), ICON_TYPE));
        }

        if ((IMAGE_TYPE & type) == IMAGE_TYPE && !TextUtils.isEmpty(getImageUrl()))
        {
            pending.add(new Pair(getImageUrl(), IMAGE_TYPE));
        }

        // Nothing to fetch counts as success; it is still posted, so success arrives
        // asynchronously just as it would after a real download.
        if (pending.isEmpty())
        {
            if (callback != null)
            {
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(AdAdapter2.this);
                    }
                });
            }
            return;
        }

        // A local mutable holder, because the anonymous listeners cannot assign captured locals.
        class ResourceLoadState
        {
            // Wait for all the requests have finished
            int loadedCount = 0;
            /**
             * Only the most recent failure is kept. For example, if the icon fails and then the
             * image fails, the image's error is reported; if the icon fails while the image
             * succeeds, the icon's error still makes the whole load fail.
             */
            ErrorInfo lastError = null;
        }

        final ResourceLoadState state = new ResourceLoadState();
        for(final Pair<String, Integer> pair : pending)
        {
            String url = pair.first;
            final int resourceType = pair.second;
            FileDownloadTask downloadTask = new FileDownloadTask(url, null);
            downloadTask.setListener(new FileDownloadTask.TaskListener()
            {
                // Shared by both outcomes: it counts the finished task, records any error and,
                // when this was the last pending task, reports success or the last error.
                private void onResourceDone(ErrorInfo errorInfo)
                {
                    state.loadedCount++;
                    if (errorInfo != null)
                    {
                        state.lastError = errorInfo;
                    }
                    if (state.loadedCount == pending.size())
                    {
                        if (callback != null)
                        {
                            if (state.lastError == null)
                            {
                                callback.onSuccess(AdAdapter2.this);
                            } else
                            {
                                callback.onFailure(AdAdapter2.this, state.lastError);
                            }
                        }
                    }
                }

                @Override
                public void onComplete()
                {
                    onResourceDone(null);
                    Logger.debug("AdAdapter", "load resource(" + (resourceType == ICON_TYPE ? "icon" : "image") + ") success");
                    if (resourceType == ICON_TYPE) {
                        Analytics.logEvent("AcbAdNative_Image", preload ? "Preload" : "AppLoad", "icon_success");
                    } else if (resourceType == IMAGE_TYPE) {
                        Analytics.logEvent("AcbAdNative_Image", preload ? "Preload" : "AppLoad", "image_success");
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo)
                {
                    // A null error is replaced so that onResourceDone still counts this task as
                    // failed; passing null would be read as success.
                    onResourceDone(errorInfo == null ? new ErrorInfo(1, "Unknown error") : errorInfo);
                    if (Logger.isDebug())
                    {
                        Logger.debug("AdAdapter", "load resource(" + (resourceType == ICON_TYPE ? "icon" : "image") + ") failed : " + errorInfo);
                    }
                    if (resourceType == ICON_TYPE) {
                        Analytics.logEvent("AcbAdNative_Image", preload ? "Preload" : "AppLoad", "icon_failure");
                    } else if (resourceType == IMAGE_TYPE) {
                        Analytics.logEvent("AcbAdNative_Image", preload ? "Preload" : "AppLoad", "image_failure");
                    }
                }
            });
            // The tag ties the task to this instance so that cancelTask(getInstanceTag()) can find
            // it later.
            downloadTask.setTag(getInstanceTag());
            SharedAdManager.getSharedInstance().addTask(downloadTask);
            Logger.debug("AdAdapter", "start load resource : " + ((resourceType == ICON_TYPE) ? "icon" : "image"));
        }
    }

    /**
     * Built from the runtime class name and the identity hash, which ignores any hashCode
     * override, so repeated calls on one instance give the same string.
     */
    private String getInstanceTag()
    {
        return getClass().getName() + "@" + System.identityHashCode(AdAdapter2.this);
    }

    /**
     * The flag is set at once on the calling thread to block pending results, while the task
     * cancel is posted to the main looper. Because loads are also started from that looper, a load
     * posted earlier has queued its tasks before this cancel runs.
     */
    public void cancelLoadResources()
    {
        isCancelled = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug("AdAdapter", "cancelLoadResource");
                SharedAdManager.getSharedInstance().cancelTask(getInstanceTag());
            }
        });
    }

    private void trackEvent(String eventName)
    {
        AdReporter.reportNativeEvent(eventName, getConfig());
    }

    /**
     * Binds content, logs view and impression analytics, then hands the clickable views to the
     * subclass. isPreAd set to true suppresses only the Viewed events; shown and Impressed
     * are always reported. A null container returns early with nothing bound.
     */
    public void registerView(NativeAdContainerView hsNativeAdContainerView, List<View> clickableViews, boolean isPreAd)
    {
        if (hsNativeAdContainerView == null)
        {
            Logger.warning("registerView(), hsNativeAdContainerView is null, Return Null!");
            if (!isPreAd) {
                Analytics.logEvent("AcbAdNative_Viewed", "hsNativeAdContainerView == null", getConfig().getPlacement());
                Analytics.logEvent("AnalyticsPage", "AcbAdNative_Viewed", getConfig().getPlacement(), "hsNativeAdContainerView_is_null", null, null, null);
            }
            return;
        }

        String countryCode = RegionInfo.getInstance().getCountryCode();
        // A null country code becomes empty so the toUpperCase calls below do not throw.
        if (countryCode == null)
        {
            countryCode = "";
        }
        if (!isPreAd) {
            Analytics.logEvent("AcbAdNative_Viewed", "ui_tag", uiTag, "vendor", getAdapterConfig().getAdapterName(), countryCode.toUpperCase());
            Analytics.logEvent("AnalyticsPage", "AcbAdNative_Viewed", getConfig().getPlacement(), "normal", null, null, null);
        }

        // shown 验证
        trackEvent("shown");
        trackEvent("AcbAdNative_shown");
        Analytics.logEvent("acb_zoho_adapter_adjustment", "impression", getAdapterConfig().getAdapterName());

        // 给AD赋值
        bindViews(hsNativeAdContainerView);

        // The content view supplies the toast's context and is what registerClickableViews
        // receives.
        View adContentView = hsNativeAdContainerView.getContentView();

        // 布局是否全部显示可视
        boolean viewsMissing = hasMissingViews(hsNativeAdContainerView);

        // The toast appears only for a TOAST policy with the app-wide switch on; a config without
        // a policy skips it.
        boolean posTestMode = (getConfig().getPolicy() != null && getConfig().getPolicy().getPolicyMode() == AdPolicy.PolicyMode.TOAST && AppContext.policyToastEnabled);
        if (viewsMissing && posTestMode)
        {
            Context context = adContentView.getContext();
            Toast.makeText(context, getAdapterConfig().getAdapterName() + "元素显示不全，不符合Policy", Toast.LENGTH_SHORT).show();
        }

        // Runs after bindViews, so the subclass registers views that already show this ad.
        registerClickableViews(adContentView, clickableViews);

        Analytics.logEvent("AcbAdNative_Impressed", "ui_tag", uiTag, "vendor", getAdapterConfig().getAdapterName(), countryCode.toUpperCase());
        trackHcpm("Impressed");
    }

    /**
     * Logs the event for the first id that VendorRegistry lists and then stops, so each call logs
     * at most one pair of events; for example, ids {a, b} with both registered logs only for a.
     * Null or empty ids log nothing.
     */
    private void trackHcpm(String eventName) {
        String[] ids = getConfig().getIds();
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            if (VendorRegistry.getVendors().contains(ids[i])) {
                Analytics.logEvent("AcbAdNative_HCPM", eventName, uiTag + "_" + ids[i]);
                Analytics.logEventWithParams("HCPM_" + eventName + "_" + uiTag + "_" + ids[i], null);
                break;
            }
        }
    }

    /**
     * Subclass hook that makes the content view and the listed views react to clicks on this ad.
     */
    protected abstract void registerClickableViews(View view, List<View> clickableViews);

    protected abstract boolean hasMissingViews(NativeAdContainerView adView);

    @Override
    public abstract String getAdType();

    public abstract String getBody();

    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getImageUrl();

    public abstract String getIconUrl();

    public abstract String getActionText();

    public abstract void releaseResources();

    /**
     * override this method to filter duplicated ad if needed
     */
    @Override
    public boolean equals(Object o)
    {
        boolean ret = false;
        if (o instanceof AdAdapter2)
        {
            AdAdapter2 another = (AdAdapter2) o;
            // When both ads report a non-empty ad type, only that type is compared, so two ads
            // with the same type but different titles are equal. Otherwise title and body must
            // both match, and TextUtils.equals treats two nulls as equal.
            if (TextUtils.isEmpty(getAdType()) || TextUtils.isEmpty(another.getAdType()))
            {
                ret = TextUtils.equals(getTitle(), another.getTitle()) && TextUtils.equals(getBody(), another.getBody());
            } else
            {
                ret = TextUtils.equals(getAdType(), another.getAdType());
            }

        }
        return ret;
    }

    public AdListener getAdListener()
    {
        return adListener;
    }

    /**
     * True only when the remote flag, which defaults to false, is set and the container lacks a view.
     */
    public boolean isTier2PageInUse(NativeAdContainerView nativeAdContainerView) {
        // The key path is adAdapter, then the lowercase adapter name, then Tier2PageInUse; the
        // name is lowercased with Locale.US because AdapterConfig stores it uppercase.
        boolean useTier2 = ConfigManager.getBoolean(false, "adAdapter", getAdapterConfig().getAdapterName().toLowerCase(Locale.US), "Tier2PageInUse");
        return useTier2 && hasMissingViews(nativeAdContainerView);
    }

    public boolean isFrameWrapRequired()
    {
        return false;
    }

    /**
     * Puts adView in a new FrameLayout sized from adView's existing layout params, or WRAP_CONTENT
     * when it has none, and adds the tier-2 click handler only when isTier2PageInUse holds.
     */
    public View wrapInFrameLayout(NativeAdContainerView view, Context context, View adView)
    {
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        int width = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width;
        int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        frameLayout.addView(adView, width, height);
        frameLayout.setVisibility(View.VISIBLE);
        if (isTier2PageInUse(view)) {
            // With the tier-2 page in use a click on the ad opens this ad in FullAdActivity.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is handed over through a static field that is set just before
                    // the activity starts.
                    FullAdActivity.pendingAdapter = AdAdapter2.this;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be an
                    // Activity.
                    v.getContext().startActivity(new Intent(v.getContext(), FullAdActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }
        return frameLayout;
    }

    /**
     * The listeners run later on the main looper, while the tracking below runs now on the calling
     * thread. The listener fields are read when the runnable runs, so a cancelTimer that happens
     * in between skips them.
     */
    protected void handleClick() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(AdAdapter2.this);
                }
                if (extraClickListener != null) {
                    extraClickListener.onClick(AdAdapter2.this);
                }
            }
        });

        trackEvent("clicked");
        trackHcpm("Clicked");
        Analytics.logEvent("AcbAdNative_Clicked", "vendor", getAdapterConfig().getAdapterName(), "ui_tag", uiTag);
        Analytics.logEvent("acb_zoho_adapter_adjustment", "click", getAdapterConfig().getAdapterName());
    }

    /**
     * Tears down in order: the base timer, the subclass resources, the pending downloads and their
     * results, then both click listeners, so a queued handleClick runnable finds them null.
     */
    @Override
    protected void cancelTimer() {
        super.cancelTimer();
        releaseResources();
        cancelLoadResources();
        clickListener = null;
        extraClickListener = null;
    }

    /**
     * preCacheIcon fetches the icon and preCacheImage the image. Both use preload=true and ignore
     * the result.
     */
    @Override
    public void preCacheIcon()
    {
        boolean preload = true;
        loadResourcesAsync(ICON_TYPE, preload, null);
    }

    @Override
    public void preCacheImage()
    {
        boolean preload = true;
        loadResourcesAsync(IMAGE_TYPE, preload, null);
    }

    @Override
    public String describe()
    {
        return "vendor=" + getAdapterConfig() + ", packageName=" + getAdType() + ", title=" + getTitle() + ", body=" + getBody() + ", cpm=" + getCpm() + ", expireTime=" + (int) getExpireTime();
    }
}

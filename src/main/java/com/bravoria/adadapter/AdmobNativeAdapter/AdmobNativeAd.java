/*
 * Wraps one loaded Admob native ad, either an h ad or an f ad chosen in the constructor, and
 * serves its text and image URLs through the AdAdapter2 getters. A layout is first checked with
 * hasMissingViews. Then fillPrimaryView puts a shared media view, or the base class's image, into
 * the primary view, and registerClickableViews records which subviews may be bound.
 * wrapInFrameLayout builds a g or com.google.android.gms.ads.b.i wrapper around the layout; it
 * relies on both earlier steps, and without them it skips the media view or binds every subview
 * present. cancelTimer undoes the binding and drops both ads, after which every getter returns an
 * empty string.
 */
package com.bravoria.adadapter.AdmobNativeAdapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.AdAdapter2.AdContentType;
import com.bravoria.adadapter.AdAdapter2.LoadCallback;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.google.android.gms.ads.b.f;
import com.google.android.gms.ads.b.g;
import com.google.android.gms.ads.b.h;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 此类表示Admob返回的内容广告或者应用安装广告，内容包括文字和图片，
 */
public class AdmobNativeAd extends AdAdapter2 {
    /**
     * Kept from the last wrapInFrameLayout so cancelTimer can detach its media view; cleared in
     * cancelTimer, like contentAdView.
     */
    private g appAdView; // Admob的应用安装广告展示View
    private com.google.android.gms.ads.b.i contentAdView; // Admob的内容广告展示View
    private PrimaryViewType primaryViewType; // 主Viwe的类型
    /**
     * Created lazily by fillPrimaryView and reused across fills; wrapInFrameLayout binds it only
     * if it already exists.
     */
    private com.google.android.gms.ads.b.b_2 mediaView; // 广告的主图或视频
    /**
     * Null until registerClickableViews runs; while null, wrapInFrameLayout binds every non-null
     * subview instead of filtering.
     */
    private Set<View> clickableViews; // 注册为可以点击的view
    /**
     * Set once in the constructor and left null when both ads are null, which makes every getter
     * return an empty string and hasMissingViews return false.
     */
    private AdContentType adType;
    private h contentAd;
    private f appInstallAd;
    private String TAG = "HSLog.AcbAdmobNativeAd";
    /**
     * When both ads are given, the h ad wins and the f ad is not stored, so at most one of
     * contentAd and appInstallAd is ever non-null.
     */
    AdmobNativeAd(AdConfig ac, h contentAd, f appInstallAd, PrimaryViewType primaryViewType) {
        super(ac);
        if (contentAd != null) {
            adType = AdContentType.CONTENT;
            this.contentAd = contentAd;
        } else if (appInstallAd != null) {
            adType = AdContentType.APP;
            this.appInstallAd = appInstallAd;
        } else {
            Logger.warn(TAG, "set null ad");
        }

        this.primaryViewType = primaryViewType;

    }

    /**
     * The corner and choice views are required for both kinds of ad; each other view is required
     * only when the matching ad value is non-null. For example, an h ad whose d() is null passes
     * without a body view, while an f ad with a non-null e() fails if the icon view is absent.
     * With no ad held, including after cancelTimer, nothing is reported missing.
     */
    @Override
    public boolean hasMissingViews(NativeAdContainerView container) {
        boolean missing = false;
        View adTitleView = container.getAdTitleView();
        View adBodyView = container.getAdBodyView();
        View adActionView = container.getAdActionView();
        AcbNativeAdIconView adIconView = container.getAdIconView();
        View adCornerView = container.getAdCornerView();
        ViewGroup adChoiceView = container.getAdChoiceView();

        if (adType == AdContentType.CONTENT && contentAd != null) {
            if (adCornerView == null ||
                    adChoiceView == null ||
                    ((adTitleView == null && contentAd.b() != null) ||
                            (adBodyView == null && contentAd.d() != null))) {
                missing = true;
            }

        } else if (adType == AdContentType.APP && appInstallAd != null) {

            if (adCornerView == null ||
                    adChoiceView == null ||
                    ((adTitleView == null && appInstallAd.b() != null) ||
                            (adIconView == null && appInstallAd.e() != null) ||
                            (adActionView == null && appInstallAd.f() != null))) {
                missing = true;
            }
        }

        return missing;
    }

    @Override
    public boolean isFrameWrapRequired() {
        return true;
    }


    /**
     * Clears only the IMAGE_TYPE bit, so every other requested resource still loads; for example,
     * a flag of IMAGE_TYPE plus one other bit reaches the base class as that other bit alone. With
     * ImageView the flag passes through unchanged.
     */
    @Override
    public void loadResourcesAsync(int flag, boolean preload, final LoadCallback callback) {
        int flags = flag;
        // 若PrimaryView是以MediaView形式展示，则不需要下载option image
        if (primaryViewType == PrimaryViewType.MediaView) {
            flags = flag & (~IMAGE_TYPE);
        }
        super.loadResourcesAsync(flags, preload, callback);
    }

    /**
     * Reads d() from whichever ad is held; a null value, or no ad at all, gives an empty string
     * rather than null.
     */
    @Override
    public String getBody() {
        CharSequence str = null;
        if (adType == AdContentType.APP && appInstallAd != null) {
            str = appInstallAd.d();
        } else if (adType == AdContentType.CONTENT && contentAd != null) {
            str = contentAd.d();
        }
        return str == null ? "" : String.valueOf(str);
    }

    /**
     * Reads b() a second time only when the first read is empty, and logs one analytics event with
     * the outcome of that retry. It never returns null, only an empty string when both reads fail.
     */
    @Override
    public String getTitle() {
        String stringFromStatic = readHeadline();
        if (TextUtils.isEmpty(stringFromStatic)) {
            stringFromStatic = readHeadline();
            if (TextUtils.isEmpty(stringFromStatic)) {
                Analytics.logEvent("AcbAd_getAdmobTitleAgain", "result", "failure");
            } else {
                Analytics.logEvent("AcbAd_getAdmobTitleAgain", "result", "success");
            }
        }
        return stringFromStatic;
    }

    /**
     * Shared by getTitle's first read and its retry; null from b(), or no ad, becomes an empty
     * string.
     */
    private String readHeadline() {
        CharSequence headline = null;
        if (adType == AdContentType.APP && appInstallAd != null) {
            headline = appInstallAd.b();
        } else if (adType == AdContentType.CONTENT && contentAd != null) {
            headline = contentAd.b();
        }
        return headline == null ? "" : String.valueOf(headline);
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    /**
     * Takes the Uri from e().b(); a null image, a null Uri or an Error thrown while reading it all
     * yield an empty string.
     */
    @Override
    public String getIconUrl() {
        com.google.android.gms.ads.b.c.a_2 image = null;
        if (adType == AdContentType.APP && appInstallAd != null) {
            image = appInstallAd.e();
        } else if (adType == AdContentType.CONTENT && contentAd != null) {
            image = contentAd.e();
        }

        if (image == null) {
            return "";
        } else {
            try {
                Uri u = image.b();
                return u == null ? "" : u.toString();
            } catch (Error e) {
                // ignore
            }
        }
        return "";
    }

    /**
     * Returns the first usable URL in c(), skipping null entries and entries whose Uri is null.
     * For example, a list of [null, image with null Uri, image with Uri] returns the third entry's
     * Uri. A null or empty list gives an empty string.
     */
    @Override
    public String getImageUrl() {
        List<com.google.android.gms.ads.b.c.a_2> images = null;
        if (adType == AdContentType.APP && appInstallAd != null) {
            images = appInstallAd.c();
        } else if (adType == AdContentType.CONTENT && contentAd != null) {
            images = contentAd.c();
        }

        if (images == null || images.isEmpty()) { return ""; }

        for (com.google.android.gms.ads.b.c.a_2 image : images) {
            if (image == null) { continue; }
            Uri u = image.b();
            if (u != null) {
                return u.toString();
            }
        }
        return "";
    }

    /**
     * Uses f() of the held ad, the same value hasMissingViews checks against the action view.
     */
    @Override
    public String getActionText() {
        CharSequence action = null;
        if (adType == AdContentType.APP && appInstallAd != null) {
            action = appInstallAd.f();
        } else if (adType == AdContentType.CONTENT && contentAd != null) {
            action = contentAd.f();
        }
        return action == null ? "" : String.valueOf(action);
    }

    @Override
    public String getAdType() {
        return "";
    }

    /**
     * Copies the list into a set so wrapInFrameLayout can test membership; containerView is not
     * used, and a second call replaces the earlier set.
     */
    @Override
    protected void registerClickableViews(View containerView, List<View> clickableViews) {
        this.clickableViews = new HashSet<>(clickableViews);
    }

    @Override
    public void releaseResources() {

    }

    public void performAdClick() {
        handleClick();
    }

    /**
     * With MediaView, one media view instance is reused for every fill. A null primaryViewType
     * leaves the primary view unfilled.
     */
    @Override
    protected void fillPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        if (primaryViewType == PrimaryViewType.MediaView) {
            if (mediaView == null) {
                mediaView = new com.google.android.gms.ads.b.b_2(context); // mediaView每次只能加到一个adview
            }
            // An Android view can have only one parent and addView throws if the child already has
            // one, so the reused media view is removed from its previous parent first.
            ViewParent parent = mediaView.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mediaView);
                }
            }
            primaryView.addContent(mediaView);

        } else if (primaryViewType == PrimaryViewType.ImageView) {
            super.fillPrimaryView(context, primaryView);
        }
    }

    /**
     * When isTier2PageInUse reports true, or no ad is held, the base class wraps instead.
     * Otherwise a new wrapper matching the ad kind is built around adView. Each subview is bound
     * only if present and, once clickable views are registered, only if it is in that set. The
     * wrapper is stored for cancelTimer.
     */
    @Override
    public View wrapInFrameLayout(NativeAdContainerView containerView, Context context, View adView) {
        if (appInstallAd != null) {
            Logger.debug(getClass().getName(), "AppInstallAd " + (appInstallAd.j().b() ? "has Video Content" : "does not have Video Content"));
        } else if (contentAd != null) {
            Logger.debug(getClass().getName(), "ContentAd does not have Video Content");
        }

        if (isTier2PageInUse(containerView)) {
            return super.wrapInFrameLayout(containerView, context, adView);
        }

        if (adType == AdContentType.APP && appInstallAd != null) {
            g appAdView = new g(context);
            if (containerView.getAdTitleView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdTitleView()))) {
                appAdView.setHeadlineView(containerView.getAdTitleView());
            }
            if (containerView.getAdBodyView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdBodyView()))) {
                appAdView.setBodyView(containerView.getAdBodyView());
            }
            if (containerView.getAdActionView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdActionView()))) {
                appAdView.setCallToActionView(containerView.getAdActionView());
            }
            if (containerView.getAdIconView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdIconView())) &&
                    containerView.getAdIconView().getImageView() != null) {
                // The icon view goes to setIconView here but to setLogoView in the h branch below.
                appAdView.setIconView(containerView.getAdIconView().getImageView());
            }
            // The primary image view is filtered by the clickable set, but the media view is bound
            // whenever fillPrimaryView has created it.
            if (containerView.getAdPrimaryView() != null) {
                if (primaryViewType == PrimaryViewType.ImageView) {
                    if (clickableViews == null || clickableViews.contains(containerView.getAdPrimaryView())) {
                        ImageView imageView = containerView.getAdPrimaryView().getNormalImageView();
                        if (imageView != null) {
                            appAdView.setImageView(imageView);
                        }
                    }
                } else if (primaryViewType == PrimaryViewType.MediaView) {
                    if (mediaView != null) {
                        appAdView.setMediaView(mediaView);
                    }
                }
            }
            appAdView.setNativeAd(appInstallAd);

            // adView keeps its own width and height inside the wrapper; with no layout params it
            // falls back to wrap_content in both directions.
            ViewGroup.LayoutParams lp = adView.getLayoutParams();
            if (lp == null) {
                appAdView.addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                appAdView.addView(adView, lp.width, lp.height);
            }
            appAdView.setVisibility(View.VISIBLE);
            this.appAdView = appAdView;
            return appAdView;
        }

        if (adType == AdContentType.CONTENT && contentAd != null) {
            com.google.android.gms.ads.b.i contentAdView = new com.google.android.gms.ads.b.i(context);
            if (containerView.getAdTitleView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdTitleView()))) {
                contentAdView.setHeadlineView(containerView.getAdTitleView());
            }
            if (containerView.getAdBodyView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdBodyView()))) {
                contentAdView.setBodyView(containerView.getAdBodyView());
            }
            if (containerView.getAdActionView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdActionView()))) {
                contentAdView.setCallToActionView(containerView.getAdActionView());
            }
            if (containerView.getAdIconView() != null &&
                    (clickableViews == null || clickableViews.contains(containerView.getAdIconView()))
                    && containerView.getAdIconView().getImageView() != null) {
                contentAdView.setLogoView(containerView.getAdIconView().getImageView());
            }
            if (containerView.getAdPrimaryView() != null) {
                if (primaryViewType == PrimaryViewType.ImageView) {
                    if (clickableViews == null || clickableViews.contains(containerView.getAdPrimaryView())) {
                        ImageView imageView = containerView.getAdPrimaryView().getNormalImageView();
                        if (imageView != null) {
                            contentAdView.setImageView(imageView);
                        }
                    }
                } else if (primaryViewType == PrimaryViewType.MediaView) {
                    if (mediaView != null) {
                        contentAdView.setMediaView(mediaView);
                    }
                }
            }
            contentAdView.setNativeAd(contentAd);
            ViewGroup.LayoutParams lp = adView.getLayoutParams();
            if (lp == null) {
                contentAdView.addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                contentAdView.addView(adView, lp.width, lp.height);
            }

            contentAdView.setVisibility(View.VISIBLE);
            this.contentAdView = contentAdView;
            return contentAdView;
        }

        return super.wrapInFrameLayout(containerView, context, adView);
    }

    /**
     * Runs the base cancellation first, then releases each ad. When j().b() (or h().b()) holds and
     * a wrapper was built, the wrapper's media view is cleared and the ad re-set before k() (or
     * i()) is called. All view references and the clickable set are dropped, so a later wrap would
     * bind every view and skip the media view until fillPrimaryView runs again.
     */
    @Override
    protected void cancelTimer() {
        super.cancelTimer();


        if (appInstallAd != null) {
            if (appInstallAd.j().b() && appAdView != null) {
                appAdView.setMediaView(null);
                appAdView.setNativeAd(appInstallAd);
            }
            appInstallAd.k();
            appInstallAd = null;
        }

        if (contentAd != null) {
            if (contentAd.h().b() && contentAdView != null) {
                contentAdView.setMediaView(null);
                contentAdView.setNativeAd(contentAd);
            }
            contentAd.i();
            contentAd = null;
        }

        appAdView = null;
        contentAdView = null;

        if (clickableViews != null) {
            clickableViews.clear();
        }

        clickableViews = null;
        mediaView = null;
    }

    /**
     * ImageView lets the base class fill the primary view; MediaView uses the shared media view
     * and also drops IMAGE_TYPE from resource loading.
     */
    enum PrimaryViewType {
        ImageView, MediaView;

        /**
         * Not final, so fromString returns whatever value this holds at call time, ImageView
         * unless reassigned.
         */
        static PrimaryViewType defaultType = ImageView;

        /**
         * Matches case-insensitively, for example "mediaView" becomes "MEDIAVIEW" and yields
         * MediaView, while null, empty or unknown text such as "video" yields defaultType.
         * Locale.ROOT keeps the uppercasing independent of the device language.
         */
        static PrimaryViewType fromString(String primaryViewType) {
            if (TextUtils.isEmpty(primaryViewType)) {
                return defaultType;
            }

            primaryViewType = primaryViewType.toUpperCase(Locale.ROOT);
            if (TextUtils.equals(primaryViewType, "IMAGEVIEW")) {
                return ImageView;
            } else if (TextUtils.equals(primaryViewType, "MEDIAVIEW")) {
                return MediaView;
            } else {
                return defaultType;
            }
        }
    }
}

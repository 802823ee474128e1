/*
 * Adapts a loaded MoPub NativeAd to AdAdapter2. The constructor extracts the StaticNativeAd, and
 * every text and image getter reads from it, returning null when the ad is not static. bindViews
 * builds MoPub's own rendered view through AdapterHelper, moves its privacy icon into the
 * container's ad-choice slot, and inserts the view beneath the container's content.
 * registerClickableViews forwards clicks on the app's views to that rendered view, so bindViews
 * must run first for the forwarding to happen. cancelTimer destroys both ad objects.
 */
package com.bravoria.adadapter.MopubNativeAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.tormerio.app.analytics.Analytics;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.List;

public class MopubNativeAd extends AdAdapter2 {

    private NativeAd nativeAd;
    private StaticNativeAd staticNativeAd;
    private Context context;
    private View adView;

    public MopubNativeAd(AdConfig adConfig, Context context, NativeAd nativeAd) {
        super(adConfig);
        this.context = context;
        this.nativeAd = nativeAd;
        if (nativeAd != null) {
            BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
            // Any non-static base ad leaves staticNativeAd null. MopubNativeAdapter only
            // constructs this class for a StaticNativeAd.
            staticNativeAd = baseNativeAd instanceof StaticNativeAd ? (StaticNativeAd) baseNativeAd : null;
        } else {
            staticNativeAd = null;
        }
    }

    @Override
    public boolean hasMissingViews(NativeAdContainerView nativeAdContainerView) {
        AcbNativeAdIconView iconView = nativeAdContainerView.getAdIconView();
        AcbNativeAdPrimaryView primaryView = nativeAdContainerView.getAdPrimaryView();
        ViewGroup mopubCTALayout = nativeAdContainerView.getAdChoiceView();
        View starRatingLayout = nativeAdContainerView.getAdCornerView();
        View titleView = nativeAdContainerView.getAdTitleView();
        // The container counts as incomplete when the ad-choice, corner or title view is absent,
        // or when both the icon and primary views are absent. For example, an icon present with
        // the primary view null and the other three present gives false.
        return mopubCTALayout == null || starRatingLayout == null || titleView == null || (iconView == null && primaryView == null);
    }

    @Override
    public boolean isFrameWrapRequired() {
        return true;
    }

    @Override
    public String getBody() {
        // Body is always null; the ad's text asset is exposed through getSubTitle instead.
        return null;
    }

    @Override
    public String getTitle() {
        return staticNativeAd == null ? null : staticNativeAd.getTitle();
    }

    @Override
    public String getSubTitle() {
        return staticNativeAd == null ? null : staticNativeAd.getText();
    }

    @Override
    public String getImageUrl() {
        return staticNativeAd == null ? null : staticNativeAd.getMainImageUrl();
    }

    @Override
    public String getIconUrl() {
        return staticNativeAd == null ? null : staticNativeAd.getIconImageUrl();
    }

    @Override
    public String getActionText() {
        return staticNativeAd == null ? null : staticNativeAd.getCallToAction();
    }

    @Override
    public String getAdType() {
        return "";
    }

    @Override
    protected void bindViews(NativeAdContainerView nativeAdContainerView) {
        super.bindViews(nativeAdContainerView);
        if (nativeAdContainerView != null) {
            // adView is the MoPub-rendered view inflated from createViewBinder's layout. It is
            // kept in a field so registerClickableViews can forward clicks to it.
            AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
            adView = adapterHelper.getAdView(null, nativeAdContainerView, nativeAd, createViewBinder());
            // The icon is found by the id the binder declares and detached from its parent so it
            // can be re-added below. When the icon or its parent is missing, an analytics event
            // records whether the ad had already been destroyed.
            ImageView privacyIcon = (ImageView) adView.findViewById(ResourceIds.Id.privacy_infomation_icon_image);
            if (privacyIcon != null && privacyIcon.getParent() != null) {
                ((ViewGroup) privacyIcon.getParent()).removeView(privacyIcon);
            } else if (nativeAd.isDestroyed()) {
                Analytics.logEvent("AcbMopubNativeAd_PrivacyNull", "reason", "destroyed");
            } else {
                Analytics.logEvent("AcbMopubNativeAd_PrivacyNull", "reason", "unknown");
            }

            ViewGroup adChoiceLayout = nativeAdContainerView.getAdChoiceView();
            // The ad-choice slot is cleared and made visible only when an icon was found. An icon
            // that had no parent is still added here.
            if (adChoiceLayout != null && privacyIcon != null) {
                adChoiceLayout.removeAllViews();
                adChoiceLayout.setVisibility(View.VISIBLE);
                adChoiceLayout.addView(privacyIcon);
            }

            // Index 0 draws adView beneath the content's existing children. A content view that is
            // not a ViewGroup receives nothing, and adView stays detached.
            if (nativeAdContainerView.getContentView() != null) {
                if (nativeAdContainerView.getContentView() instanceof ViewGroup) {
                    // add AdView to Container
                    ((ViewGroup) nativeAdContainerView.getContentView()).addView(adView, 0);
                }
            }
        }
    }

    @Override
    protected void registerClickableViews(View containerView, List<View> clickableViews) {

        // Each view gets a new listener that replaces any earlier one. A click performs a click on
        // adView when bindViews has set it, and handleClick runs either way.
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adView != null) {
                        adView.performClick();
                    }
                    handleClick();
                }
            });
        }
    }

    @Override
    public void releaseResources() {

    }

    private ViewBinder createViewBinder() {
        // bindViews finds the privacy icon by the id set here, so the layout and id stay paired
        // with the renderer registered by MopubNativeAdapter.
        return new ViewBinder.Builder(ResourceIds.Layout.mopub_container_view)
                .privacyInformationIconImageId(ResourceIds.Id.privacy_infomation_icon_image)
                .build();
    }

    @Override
    protected void cancelTimer() {
        super.cancelTimer();
        // nativeAd is dereferenced without a null check; the constructor leaves
        // staticNativeAd null for non-static ads, so it is destroyed only when set.
        nativeAd.destroy();
        if (staticNativeAd != null) {
            staticNativeAd.destroy();
        }
    }
}

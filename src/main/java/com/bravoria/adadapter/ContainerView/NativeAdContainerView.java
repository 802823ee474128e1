/*
 * Binds an ad (AdAdapter2) to an app-supplied content view and its optional part views. The caller
 * sets the content view, the parts and optionally a click list, then calls fillAd. fillAd detaches
 * the content view, releases the previous ad and clears its click listeners, builds a default
 * click list, empties the container, adds a corner badge as the policy decides, registers the
 * views with the ad and adds the ad's wrapped content. The badge is brought to front after the
 * content is added, so it draws on top.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.AdPolicy;
import com.bravoria.adadapter.AdResourceIds;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeAdContainerView extends FrameLayout {

    /**
     * The ad shown now; it is released when fillAd receives a different one.
     */
    protected AdAdapter2 adData;

    /**
     * Must have no parent when set; fillAd detaches it again from any wrapper before each fill.
     */
    protected View contentView;

    protected View adTitleView;//for display the title of this ad

    protected View adSubTitleView;//for display the sub title of this ad

    protected View adBodyView;//for display the body of this ad

    protected View adActionView;//for displaying the call of action of this ad

    protected AcbNativeAdIconView adIconView;

    protected ViewGroup adChoiceView;

    protected ViewGroup adArrowView;

    protected AcbNativeAdPrimaryView adPrimaryView;

    /**
     * Corner badge, created on first use and reused in later fills.
     */
    protected ImageView adCornerView;

    /**
     * When still null at fillAd, it is built from the part views and then kept, so parts set after
     * the first fill are not added unless a new list is supplied.
     */
    protected List<View> clickViewList;

    /**
     * The corner badge is considered only while this is true.
     */
    private boolean cornerVisible = true;

    public NativeAdContainerView(Context context) {
        super(context);
    }

    public void setAdTitleView(TextView adTitleView) {
        this.adTitleView = adTitleView;
    }

    public void setAdSubTitleView(TextView adSubTitleView) {
        this.adSubTitleView = adSubTitleView;
    }

    public void setAdBodyView(TextView adBodyView) {
        this.adBodyView = adBodyView;
    }

    public void setAdActionView(View adActionView) {
        this.adActionView = adActionView;
    }

    public void setAdChoiceView(ViewGroup adChoiceView) {
        this.adChoiceView = adChoiceView;
    }

    public void setAdArrowView(ViewGroup adArrowView) {
        this.adArrowView = adArrowView;
    }

    public void setAdIconView(AcbNativeAdIconView adIconView) {
        this.adIconView = adIconView;
    }

    public void setAdPrimaryView(AcbNativeAdPrimaryView adPrimaryView) {
        this.adPrimaryView = adPrimaryView;
    }

    /**
     * A view that already has a parent is rejected with a log and the previous content view is
     * kept; null is accepted.
     */
    public void setContentView(View contentView) {
        if (contentView != null && contentView.getParent() != null) {
            Logger.error("one Container can just one content, and content view shouldn't with parent");
            return;
        }
        this.contentView = contentView;
    }

    /**
     * Null entries are removed from the caller's own list in place, so the list must support
     * Iterator.remove; a fixed-size list would throw here.
     */
    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;

        if (this.clickViewList != null) {
            Iterator<View> iterator = this.clickViewList.iterator();
            while (iterator.hasNext()) {
                View view = iterator.next();
                if (view == null) {
                    iterator.remove();
                }
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

    public View getAdTitleView() {
        return adTitleView;
    }

    public View getAdSubTitleView() {
        return adSubTitleView;
    }

    public View getAdBodyView() {
        return adBodyView;
    }

    public View getAdActionView() {
        return adActionView;
    }

    public AcbNativeAdIconView getAdIconView() {
        return adIconView;
    }

    public ViewGroup getAdChoiceView() {
        return adChoiceView;
    }

    public ViewGroup getAdArrowView() {
        return adArrowView;
    }

    public AcbNativeAdPrimaryView getAdPrimaryView() {
        return adPrimaryView;
    }

    public View getAdCornerView() {
        return adCornerView;
    }

    /**
     * Walks the tree depth-first, removing listeners and setting clickable false on the given view
     * and every descendant.
     */
    public void clearClickListeners(View v) {
        if (v != null) {
            v.setOnClickListener(null);
            v.setClickable(false);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    clearClickListeners(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }

    /**
     * The same as passing isPreAd false, so analytics events are logged on the early returns.
     */
    public void fillAd(AdAdapter2 nad) {
        fillAd(nad, false);
    }

    /**
     * isPreAd only suppresses analytics on the early returns and is passed through to
     * registerView.
     */
    public void fillAd(AdAdapter2 nad, boolean isPreAd) {
        // A null ad returns before anything changes, so the previous ad stays displayed and
        // registered.
        if (nad == null) {
            if (!isPreAd) {
                Analytics.logEvent("AcbAdNative_Viewed", "nad == null");
                Analytics.logPageEvent("AnalyticsPage", "AcbAdNative_Viewed", "ad_is_null", "ad_is_null", null, null, null);
            }
            return;
        }
        if (contentView == null) {
            Logger.error("fill ad need content view");
            if (!isPreAd) {
                // Reads the config before any state changes; the earlier ad is left untouched.
                Analytics.logEvent("AcbAdNative_Viewed", "appContentView == null", nad.getConfig().getAdapterName());
                Analytics.logPageEvent("AnalyticsPage", "AcbAdNative_Viewed", nad.getConfig().getAdapterName(), "appContentView_is_null", null, null, null);
            }
            return;
        }

        // The content view may still sit inside the wrapper from an earlier fill; it must be
        // parentless before it can be wrapped again.
        if (contentView.getParent() != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        // The old ad is released and listeners are cleared from the whole content tree before the
        // new ad registers its own.
        if (adData != null) {
            adData.releaseResources();
            clearClickListeners(contentView);
        }
        adData = nad;
        // The default list order is content, title, subtitle, body, action, icon, primary; the
        // choice, arrow and corner views are never included.
        if (clickViewList == null) {
            clickViewList = new ArrayList<>();
            if (contentView != null) {
                clickViewList.add(contentView);
            }
            if (adTitleView != null) {
                clickViewList.add(adTitleView);
            }
            if (adSubTitleView != null) {
                clickViewList.add(adSubTitleView);
            }
            if (adBodyView != null) {
                clickViewList.add(adBodyView);
            }
            if (adActionView != null) {
                clickViewList.add(adActionView);
            }
            if (adIconView != null) {
                clickViewList.add(adIconView);
            }
            if (adPrimaryView != null) {
                clickViewList.add(adPrimaryView);
            }
        }
        // Removes the previous wrapper and corner badge; the badge is re-added below if needed.
        removeAllViews();
        // With a policy whose mode is not POLICY, the badge shows only for ALLSHOW; with no
        // policy, or mode POLICY, it shows when isFrameWrapRequired is true. For example, ALLSHOW
        // shows it, POLICY plus a required frame wrap shows it, and any other mode shows nothing.
        if (cornerVisible) {
            if (adData.getConfig().getPolicy() != null
                && adData.getConfig().getPolicy().getCornerMode() != AdPolicy.CornerMode.POLICY) {
                if (adData.getConfig().getPolicy().getCornerMode() == AdPolicy.CornerMode.ALLSHOW) {
                    addCornerView();
                }
            } else if (adData.isFrameWrapRequired()) {
                addCornerView();
            }
        }

        // Registration happens before the wrapper is added to this container.
        adData.registerView(NativeAdContainerView.this, clickViewList, isPreAd);

        // The wrapper takes the content view's width and height, such as MATCH_PARENT by 200;
        // without layout params both become WRAP_CONTENT.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        addView(adData.wrapInFrameLayout(this, getContext(), contentView),
                layoutParams == null ? LayoutParams.WRAP_CONTENT : layoutParams.width,
                layoutParams == null ? LayoutParams.WRAP_CONTENT : layoutParams.height);
        // The badge was added before the wrapper, so it is brought forward to draw above it.
        if (adCornerView != null) {
            adCornerView.bringToFront();
        }
    }

    /**
     * Adds the badge again on every call, because removeAllViews in fillAd has already detached
     * it, then pins it to the top-left corner through FrameLayout gravity.
     */
    private void addCornerView() {
        if (adCornerView == null) {
            adCornerView = new ImageView(getContext());
            adCornerView.setImageResource(AdResourceIds.DrawableIds.lib_adcorner_lefttop);
        }
        addView(adCornerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams cornerLayoutParams = (FrameLayout.LayoutParams) adCornerView.getLayoutParams();
        cornerLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        adCornerView.setLayoutParams(cornerLayoutParams);
    }
}

/*
 * Shows one native ad full screen with a close button. A caller hands the ad over by setting the
 * static pendingAdapter before starting the activity. onCreate takes the adapter, clears the
 * field, renders the ad through NativeFullAdFactory and logs a page view. Clicking the ad or the
 * close button finishes the activity; onDestroy then notifies the adapter's ad listener and
 * releases the adapter.
 */
package com.bravoria.adadapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravoria.adadapter.nativead.NativeFullAdFactory;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.log.Logger;

public class FullAdActivity extends HSActivity {

    static AdAdapter2 pendingAdapter;
    private LinearLayout rootView;
    private AdAdapter2 adAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("FullAdActivity", this + " onCreate");
        adAdapter = pendingAdapter;
        // Cleared at once so a later launch cannot pick up the same adapter.
        pendingAdapter = null;
        // Android requires requestWindowFeature before setContentView; called later, it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AdResourceIds.LayoutIds.activity_native_full_ads);
        rootView = (LinearLayout) findViewById(AdResourceIds.ViewIds.root_view);

        findViewById(AdResourceIds.ViewIds.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullAdActivity.this.finish();
            }
        });
        // With no pending adapter, the page shows only the close button and nothing is logged.
        if (adAdapter != null) {
            adAdapter.setExtraClickListener(new AdAdapter2.ActionListener() {
                @Override
                public void onClick(Ad ad) {
                    Analytics.logEvent("AcbAdNative_Tier2Page_Clicked", "pageClicked_adapter",
                            ad.getConfig().getAdapterConfig().getAdapterName(), "pageClicked_ui_tag", ad.uiTag);
                    FullAdActivity.this.finish();
                }
            });

            renderAd();

            Analytics.logEvent("AcbAdNative_Tier2Page_Viewed", "clickToPage_adapter",
                    adAdapter.getConfig().getAdapterConfig().getAdapterName(),
                    "clickToPage_ui_tag", adAdapter.uiTag);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("FullAdActivity", this + " onDestory");
        if (adAdapter != null) {
            if (adAdapter.getAdListener() != null) {
                adAdapter.getAdListener().onAdEvent(adAdapter);
            }
            adAdapter.releaseResources();
            adAdapter.clearExtraClickListener();
            adAdapter = null;
        }
        super.onDestroy();
    }

    protected void renderAd() {
        if (adAdapter != null) {
            // Any previous ad view is removed first, so calling renderAd again replaces the view
            // instead of stacking a second one.
            rootView.removeAllViews();
            View view = NativeFullAdFactory.createNativeAdView(this, rootView, adAdapter);
            rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}

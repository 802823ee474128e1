package com.bravoria.expressads.wrapper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.bravoria.adadapter.ExpressVendorConfig;
import com.bravoria.expressads.FlashBubbleTextView;
import com.bravoria.expressads.R;
import com.bravoria.expressads.nativeads.ExpressNativeAd;

/**
 * Shows a native ad in the express layout: cover image, icon, title, subtitle and a flashing call to action.
 * A click on the native ad is reported as the express ad's click.
 */
public class AdWrapper extends ExpressNativeAd {
    private FlashBubbleTextView actionView;

    public AdWrapper(AdAdapter2 nativeAd) {
        super(nativeAd);
    }

    @Override
    public View createView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.LayoutRes.acb_expressad_native_layout, null);
        NativeAdContainerView container = new NativeAdContainerView(context);
        container.setContentView(content);
        container.setAdTitleView((TextView) content.findViewById(R.IdRes.ad_title));
        container.setAdSubTitleView((TextView) content.findViewById(R.IdRes.ad_subtitle));
        actionView = (FlashBubbleTextView) content.findViewById(R.IdRes.ad_call_to_action);
        container.setAdActionView(actionView);
        container.setAdIconView((AcbNativeAdIconView) content.findViewById(R.IdRes.ad_icon));
        container.setAdPrimaryView((AcbNativeAdPrimaryView) content.findViewById(R.IdRes.ad_cover_img));
        nativeAd.setClickListener(new AdAdapter2.ActionListener() {
            @Override
            public void onClick(Ad ad) {
                notifyAdClicked();
            }
        });
        container.fillAd(nativeAd);
        return container;
    }

    @Override
    protected void onFirstShown() {
        if (actionView != null && getConfig() instanceof ExpressVendorConfig) {
            final ExpressVendorConfig.ExpressSettings settings = ((ExpressVendorConfig) getConfig()).getSettings();
            if (settings.isEnabled()) {
                // A negative count flashes while the view is attached.
                actionView.setNeedBubble(settings.isNeedBubble());
                actionView.setAnimationStateListener(new FlashBubbleTextView.AnimationStateListener() {
                    private int count = 1;

                    @Override
                    public void onAnimationFinished() {
                        if (actionView.isAttachedToWindow() && (settings.getMaxCount() < 0 || count < settings.getMaxCount())) {
                            count++;
                            actionView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    actionView.startFlash();
                                }
                            }, settings.getIntervalMillis());
                        }
                    }
                });
                actionView.startFlash();
            }
        }
    }
}

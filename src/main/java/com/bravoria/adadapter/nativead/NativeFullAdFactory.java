/*
 * Builds a full-screen native ad view. It inflates the native_full_ad layout, hands the title,
 * subtitle, body, action, choice, icon, image and arrow views to a NativeAdContainerView, and lets
 * that container fill them from the ad. After filling, it hides an empty body. Once the body text
 * has been laid out, it reveals a filler view above the action if the body takes fewer than three
 * lines. The caller receives the container, not the inflated layout.
 */
package com.bravoria.adadapter.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.AdResourceIds.LayoutIds;
import com.bravoria.adadapter.AdResourceIds.ViewIds;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;

public class NativeFullAdFactory {

    public static View createNativeAdView(final Activity activity, ViewGroup container, AdAdapter2 ad) {
        // Passing the container with attachToRoot false only supplies layout params; the root is
        // added to the NativeAdContainerView instead of to the container.
        final View rootView = LayoutInflater.from(activity).inflate(LayoutIds.native_full_ad, container, false);
        final NativeAdContainerView nav = new NativeAdContainerView(activity);
        nav.setContentView(rootView);
        nav.setAdTitleView((TextView) rootView.findViewById(ViewIds.ad_title));
        nav.setAdSubTitleView((TextView) rootView.findViewById(ViewIds.ad_subtitle));
        nav.setAdBodyView((TextView) rootView.findViewById(ViewIds.ad_body));
        nav.setAdActionView(rootView.findViewById(ViewIds.ad_action));
        nav.setAdChoiceView((ViewGroup) rootView.findViewById(ViewIds.ad_choice));
        nav.setAdIconView((AcbNativeAdIconView) rootView.findViewById(ViewIds.ad_icon_container));
        nav.setAdPrimaryView((AcbNativeAdPrimaryView) rootView.findViewById(ViewIds.ad_image_container));
        nav.setAdArrowView((ViewGroup) rootView.findViewById(ViewIds.ad_arrow));
        nav.fillAd(ad, true);
        boolean hasAction = !TextUtils.isEmpty(ad.getBody());
        if (!hasAction) {
            nav.getAdBodyView().setVisibility(View.GONE);
        }
        final TextView tv = (TextView) rootView.findViewById(ViewIds.ad_body);
        // getLineCount returns 0 before the TextView has a layout, so the check is posted to run
        // later on the UI thread. A body wrapped to two lines makes the filler visible; three or
        // more leaves the filler as the layout set it.
        tv.post(new Runnable() {
            @Override
            public void run() {
                int count = tv.getLineCount();
                if (count < 3) {
                    nav.findViewById(ViewIds.above_action_fill_view).setVisibility(View.VISIBLE);
                }
            }
        });
        nav.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);
        return nav;
    }
}

package com.bravoria.adadapter;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * The app resources the ad views use, by kind.
 */
public final class AdResourceIds {
    public static final class LayoutIds {
        public static final int activity_native_full_ads = R.layout.activity_native_full_ads;
        public static final int native_full_ad = R.layout.native_full_ad;
    }

    public static final class ViewIds {
        public static final int root_view = R.id.root_view;
        public static final int close_btn = R.id.close_btn;
        public static final int ad_title = R.id.ad_title;
        public static final int ad_subtitle = R.id.ad_subtitle;
        public static final int ad_body = R.id.ad_body;
        public static final int ad_action = R.id.ad_action;
        public static final int ad_choice = R.id.ad_choice;
        public static final int ad_arrow = R.id.ad_arrow;
        public static final int ad_icon_container = R.id.ad_icon_container;
        public static final int ad_image_container = R.id.ad_image_container;
        public static final int above_action_fill_view = R.id.above_action_fill_view;
    }

    public static final class StyleableIds {
        public static final int[] AcbAppAdsShapedImageView = R.styleable.AcbAppAdsShapedImageView;
        public static final int AcbAppAdsShapedImageView_shape_mode = R.styleable.AcbAppAdsShapedImageView_shape_mode;
        public static final int AcbAppAdsShapedImageView_round_radius = R.styleable.AcbAppAdsShapedImageView_round_radius;
    }

    public static final class DrawableIds {
        public static final int lib_adcorner_lefttop = R.drawable.lib_adcorner_lefttop;
    }
}

package com.bravoria.expressads;

/**
 * Aggregates all resources used by express ads.
 */
public final class R {
    public static final class ColorRes {
        public static final int native_full_ad_title_color = com.wallpaper.theme.privacy.camera.lock.screen.R.color.native_full_ad_title_color;
        public static final int native_full_ad_body_color = com.wallpaper.theme.privacy.camera.lock.screen.R.color.native_full_ad_body_color;
        public static final int blue_button_color = com.wallpaper.theme.privacy.camera.lock.screen.R.color.blue_button_color;
    }

    public static final class IdRes {
        public static final int round_rect = com.wallpaper.theme.privacy.camera.lock.screen.R.id.round_rect;
        public static final int circle = com.wallpaper.theme.privacy.camera.lock.screen.R.id.circle;
        public static final int primary_view_container = com.wallpaper.theme.privacy.camera.lock.screen.R.id.primary_view_container;
        public static final int ad_arrow = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_arrow;
        public static final int ad_icon_container = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_icon_container;
        public static final int above_action_fill_view = com.wallpaper.theme.privacy.camera.lock.screen.R.id.above_action_fill_view;
        public static final int ad_action = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_action;
        public static final int ad_body = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_body;
        public static final int ad_image_container = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_image_container;
        public static final int privacy_infomation_icon_image = com.wallpaper.theme.privacy.camera.lock.screen.R.id.privacy_infomation_icon_image;
        public static final int close_btn = com.wallpaper.theme.privacy.camera.lock.screen.R.id.close_btn;
        public static final int ad_choice = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_choice;
        public static final int root_view = com.wallpaper.theme.privacy.camera.lock.screen.R.id.root_view;

        public static final int ad_conner = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_conner;
        public static final int ad_cover_img = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_cover_img;
        public static final int ad_title = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_title;
        public static final int ad_subtitle = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_subtitle;
        public static final int ad_icon = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_icon;
        public static final int ad_call_to_action = com.wallpaper.theme.privacy.camera.lock.screen.R.id.ad_call_to_action;
    }

    public static final class LayoutRes {
        public static final int activity_native_full_ads = com.wallpaper.theme.privacy.camera.lock.screen.R.layout.activity_native_full_ads;
        public static final int mopub_container_view = com.wallpaper.theme.privacy.camera.lock.screen.R.layout.mopub_container_view;
        public static final int native_full_ad = com.wallpaper.theme.privacy.camera.lock.screen.R.layout.native_full_ad;
        public static final int acb_expressad_native_layout = com.wallpaper.theme.privacy.camera.lock.screen.R.layout.acb_expressad_native_layout;
    }
}

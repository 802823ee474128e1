package com.bravoria.expressads;

/**
 * Aggregates all resources used by express ads.
 */
public final class R {
    public static final class ColorRes {
        public static final int native_full_ad_title_color = 2131624087;
        public static final int native_full_ad_body_color = 2131624086;
        public static final int blue_button_color = 2131623959;
    }

    public static final class IdRes {
        public static final int round_rect = 2131755033;
        public static final int circle = 2131755032;
        public static final int primary_view_container = 2131755640;
        public static final int ad_arrow = 2131755639;
        public static final int ad_icon_container = 2131755641;
        public static final int above_action_fill_view = 2131755642;
        public static final int ad_action = 2131755609;
        public static final int ad_body = 2131755613;
        public static final int ad_image_container = 2131755610;
        public static final int privacy_infomation_icon_image = 2131755615;
        public static final int close_btn = 2131755182;
        public static final int ad_choice = 2131755612;
        public static final int root_view = 2131755183;

        public static final int ad_conner = 2131755157;
        public static final int ad_cover_img = 2131755156;
        public static final int ad_title = 2131755159;
        public static final int ad_subtitle = 2131755160;
        public static final int ad_icon = 2131755158;
        public static final int ad_call_to_action = 2131755161;
    }

    public static final class LayoutRes {
        public static final int activity_native_full_ads = 2130968605;
        public static final int mopub_container_view = 2130968724;
        public static final int native_full_ad = 2130968726;
        public static final int acb_expressad_native_layout = 2130968603;
    }
}

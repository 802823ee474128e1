package com.bravoria.adadapter.MopubNativeAdapter;

/**
 * Fixed resource ids; they must match the ids generated for the app's MoPub container layout and
 * privacy icon, or lookups fail.
 */
public final class ResourceIds {
    public static final class Id {
        public static final int item_touch_helper_previous_elevation = 2131755013;
        public static final int privacy_infomation_icon_image = 2131755615;
    }

    public static final class Layout {
        public static final int mopub_container_view = 2130968724;
    }
}

package com.bravoria.adadapter.MopubNativeAdapter;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * The app's resource ids for the MoPub container layout and privacy icon.
 */
public final class ResourceIds {
    public static final class Id {
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public static final int privacy_infomation_icon_image = R.id.privacy_infomation_icon_image;
    }

    public static final class Layout {
        public static final int mopub_container_view = R.layout.mopub_container_view;
    }
}

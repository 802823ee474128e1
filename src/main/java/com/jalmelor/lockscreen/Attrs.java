package com.jalmelor.lockscreen;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * The app's styleables, as the views read them (declared in res/values/themes_attrs.xml).
 */
public final class Attrs {

    public static final class HorizontalBannerStyleable {
        /** 0: icon (reference), 1: label (string), 2: remind text (string). */
        public static final int[] SettingItem = R.styleable.SettingItem;
        /** 0: aspect ratio (float). */
        public static final int[] HorizontalBannerImageView = R.styleable.HorizontalBannerImageView;
        /** 0: icon tint (color). */
        public static final int[] WeatherView = R.styleable.WeatherView;
    }
}

package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of page markers; the active page's marker shows its active drawable.
 */
public class PageIndicator extends LinearLayout {
    private final List<MarkerSkin> skins = new ArrayList<>();
    private int activeMarker;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void removeAllMarkers(boolean animate) {
        skins.clear();
        removeAllViews();
    }

    public void addMarkers(List<MarkerSkin> markerSkins, boolean animate) {
        int margin = Math.round(3 * getResources().getDisplayMetrics().density);
        for (MarkerSkin skin : markerSkins) {
            ImageView marker = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(marker, lp);
            skins.add(skin);
        }
        setActiveMarker(activeMarker);
    }

    public void setActiveMarker(int index) {
        activeMarker = index;
        for (int i = 0; i < getChildCount() && i < skins.size(); i++) {
            MarkerSkin skin = skins.get(i);
            ((ImageView) getChildAt(i)).setImageResource(i == index ? skin.activeRes : skin.inactiveRes);
        }
    }

    public static class MarkerSkin {
        final int activeRes;
        final int inactiveRes;

        public MarkerSkin() {
            this(R.drawable.weather_page_marker_active, R.drawable.weather_page_marker_inactive);
        }

        public MarkerSkin(int activeRes, int inactiveRes) {
            this.activeRes = activeRes;
            this.inactiveRes = inactiveRes;
        }
    }
}

package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Row in the city list; the current-location row cannot be dragged or deleted, other rows expose
 * an icon and delete button.
 */
public class CityListItem extends DragListItemView implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private ImageView deleteView;

    private CityItemListener clickListener;

    public CityListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewClickListener(CityItemListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) ViewFinder.findView(contentView, R.id.weather_settings_city_icon);
        nameView = (TextView) ViewFinder.findView(contentView, R.id.weather_settings_city_name);
        deleteView = (ImageView) ViewFinder.findView(contentView, R.id.weather_settings_city_delete);

        // Content and action views get the click listener once; icon and delete handlers are
        // attached per bind only for non-location cities.
        contentView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    public void bind(WeatherCity city) {
        // The city is kept as the view tag so deleteCity can read its id later.
        setTag(city);
        if (city.isCurrentLocation()) {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.weather_settings_location));
            // Listeners set for an earlier non-location bind are removed here, so a reused
            // view does not route icon and delete clicks.
            iconView.setOnClickListener(null);
            iconView.setClickable(false);
            deleteView.setOnClickListener(null);
            setDragEnabled(false);
        } else {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.weather_settings_delete));
            iconView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            setDragEnabled(true);
        }
        nameView.setText(city.getName());
    }

    @Override
    public void onClick(View v) {
        if (v == iconView) {
            onIconTapped();
            if (clickListener != null) {
                clickListener.onCityIconClicked(this);
            }
        } else if (v == contentView) {
            if (clickListener != null) {
                clickListener.onCityClicked(this);
            }
        } else if (v == deleteView) {
            deleteCity();
            if (clickListener != null) {
                clickListener.onCityDeleted(this);
            }
        }
    }

    private void onIconTapped() {
        showActionView();
    }

    /**
     * Removes the row at once and deletes the provider record off the UI thread; nothing happens
     * if the row has no tag or is detached.
     */
    private void deleteCity() {
        final WeatherCity city = (WeatherCity) getTag();
        if (city != null) {
            // Id is copied before the thread starts so the background delete does not depend on
            // the view's tag.
            final long cityId = city.getId();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                EventLogger.logEvent("Setting_Weather_DeleteCity_Clicked", null, "");
                GoogleAnalyticsUtils.trackEvent(343, "");
                parent.removeView(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getContext().getContentResolver()
                                .delete(WeatherDataProvider.CONTENT_URI, "_id=?", new String[]{String.valueOf(cityId)});
                    }
                }).start();
            }
        }
    }

    public interface CityItemListener {
        void onCityClicked(DragListItemView city);

        void onCityDeleted(DragListItemView city);

        void onCityIconClicked(DragListItemView city);
    }
}

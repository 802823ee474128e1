/*
 * Shows a weather icon and temperature that arrive by broadcast. startListening registers for
 * weather-change broadcasts and then broadcasts a weather request, and each matching broadcast is
 * passed to updateWeather. updateWeather formats the temperature and resolves an icon by name from
 * this app's resources, then from another installed package, then from a raw resource id. An
 * optional tint colour from the layout attributes is multiplied over every icon set through the
 * helpers.
 */
package com.jalmelor.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.Attrs;
import com.jalmelor.lockscreen.util.AppAccessChecker;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import net.vallara.common.permission.FrameworkPermission;

import java.util.IllegalFormatException;

public class WeatherView extends LinearLayout {

    protected ImageView iconView;
    protected TextView temperatureView;
    protected int tintColor = 0;
    private boolean registered = false;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable holds the tint colour; 0, which is also the default, means no
        // tint is applied.
        TypedArray ta = context.obtainStyledAttributes(attrs, Attrs.HorizontalBannerStyleable.WeatherView);
        tintColor = ta.getColor(0, 0);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.weather_image);
        temperatureView = (TextView) findViewById(R.id.weather_text);
        // Shows the unknown-weather icon until the first broadcast arrives.
        setIconResource(iconView, R.drawable.weather_unknown);
    }

    private void requestWeather() {
        Intent requestWeatherIntent = new Intent("com.jalmelor.lockscreen.WEATHER_REQUEST");
        getContext().sendBroadcast(requestWeatherIntent);
    }

    protected void updateWeather(Intent data) {
        // Missing extras default to 0. With a format such as %d° and value 23 the text is 23°, and
        // a format that throws falls back to the plain number.
        int temperatureInt = data.getIntExtra("temperature_int", 0);
        String temperatureFormat = data.getStringExtra("temperature_format");
        String temperatureStr;
        if (!TextUtils.isEmpty(temperatureFormat)) {
            try {
                temperatureStr = String.format(temperatureFormat, temperatureInt);
            } catch (IllegalFormatException e) {
                temperatureStr = String.valueOf(temperatureInt);
            }
        } else {
            temperatureStr = String.valueOf(temperatureInt);
        }
        setTextSafely(temperatureView, temperatureStr);

        String weatherIconName = data.getStringExtra("weather_icon_name");
        int weatherIconId = data.getIntExtra("weather_icon_id", 0);
        // Without an icon name the current icon stays as it is.
        if (!TextUtils.isEmpty(weatherIconName)) {
            int iconResid = getContext().getResources().getIdentifier("weather_" + weatherIconName, "drawable", getContext().getPackageName());
            if (iconResid != 0) {
                setIconResource(iconView, iconResid);
            } else {
                // Picks the first of two package names that is installed, defaulting to the first
                // when neither is, and looks up the same weather_ name in that package's
                // resources.
                String theme = AppAccessChecker.isAppInstalled(getContext(), "com.jalmelor.lockscreen") ? "com.jalmelor.lockscreen" :
                        AppAccessChecker.isAppInstalled(getContext(), "com.jalmelor.lock") ?
                        "com.jalmelor.lock" : "com.jalmelor.lockscreen";
                Context themeContext = null;
                try {
                    themeContext = getContext().createPackageContext(theme, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (themeContext != null) {
                    iconResid = themeContext.getResources().getIdentifier("weather_" + weatherIconName, "drawable", theme);
                }
                // Only bitmap drawables from that package are shown. When the name is missing
                // there too, the intent's weather_icon_id is used as a resource id of this app.
                if (iconResid != 0) {
                    Drawable drawable = themeContext.getResources().getDrawable(iconResid);
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        setIconBitmap(iconView, bitmap);
                    }
                } else {
                    setIconResource(iconView, weatherIconId);
                }
            }
        }
    }

    /**
     * Fades only the two children and does not call super, so the layout's own alpha stays
     * unchanged.
     */
    @Override
    public void setAlpha(float alpha) {
        if (iconView != null) {
            iconView.setAlpha(alpha);
        }
        if (temperatureView != null) {
            temperatureView.setAlpha(alpha);
        }
    }

    public void startListening() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalmelor.lockscreen.WEATHER_CHANGE");
            // Only senders holding the app's signature permission reach it, as the weather is
            // this app's own broadcast.
            getContext().registerReceiver(weatherReceiver, filter, FrameworkPermission.getFrameworkPermission(getContext()), null);
            registered = true;
            // Asks for the current weather right after registering, so the reply is not missed.
            requestWeather();
        }
    }

    /**
     * The registered flag pairs each registration with one unregister, so repeat calls do nothing.
     */
    public void stopListening() {
        if (registered) {
            getContext().unregisterReceiver(weatherReceiver);
            registered = false;
        }
    }

    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the action, so only weather-change intents update the views.
            if (intent != null && "com.jalmelor.lockscreen.WEATHER_CHANGE".equals(intent.getAction())) {
                updateWeather(intent);
            }
        }
    };

    public void setTextSafely(TextView view, String str) {
        if (view != null) {
            view.setText(str);
        }
    }

    /**
     * Exceptions from setting the image are swallowed, and the tint is applied whether or not
     * loading worked.
     */
    public void setIconResource(ImageView view, int resid) {
        if (view != null) {
            try {
                view.setImageResource(resid);
            } catch (Exception e) {
            }
            if (tintColor != 0) {
                view.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Uses the same tint rule as setIconResource, for bitmaps taken from another package's
     * drawables.
     */
    public void setIconBitmap(ImageView view, Bitmap bitmap) {
        if (view != null) {
            try {
                view.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
            if (tintColor != 0) {
                view.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

}

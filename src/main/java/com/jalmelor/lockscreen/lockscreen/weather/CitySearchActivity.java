package com.jalmelor.lockscreen.lockscreen.weather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerio.commons.event.EventManager;
import com.tormerio.weather.WeatherInfo;
import com.tormerio.weather.WeatherQuery;
import com.tormerio.weather.WeatherQueryListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Adds a city: the typed name is looked up at the weather service and, when found, the city and
 * its weather are stored in the provider.
 */
public class CitySearchActivity extends AppCompatActivity implements View.OnClickListener, WeatherQueryListener {
    private EditText input;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_city_search);
        input = ViewFinder.find(this, R.id.weather_city_search_input);
        status = ViewFinder.find(this, R.id.weather_city_search_status);
        ViewFinder.find(this, R.id.weather_city_search_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = input.getText().toString().trim();
        if (!name.isEmpty()) {
            status.setText(R.string.weather_city_searching);
            new WeatherQuery(name, this).start();
        }
    }

    @Override
    public void onQueryFinished(boolean success, WeatherInfo info) {
        if (isFinishing()) {
            return;
        }
        if (success && info != null) {
            getContentResolver().insert(WeatherDataProvider.CONTENT_URI, new WeatherCity(info, false).toContentValues());
            EventManager.sendEvent("weather.display.city.changed");
            finish();
        } else {
            status.setText(R.string.weather_city_not_found);
        }
    }
}

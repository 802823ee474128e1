package com.jalmelor.lockscreen.lockscreen.weather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.tormerio.commons.event.EventManager;
import com.tormerio.weather.WeatherInfo;
import com.tormerio.weather.WeatherQuery;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a city: the typed text is searched at the weather service, the matching cities are listed,
 * and the one tapped is stored with its weather in the provider.
 */
public class CitySearchActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private EditText input;
    private TextView status;
    private ArrayAdapter<String> resultAdapter;
    private final List<WeatherInfo> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_city_search);
        input = ViewFinder.find(this, R.id.weather_city_search_input);
        status = ViewFinder.find(this, R.id.weather_city_search_status);
        ListView resultList = ViewFinder.find(this, R.id.weather_city_search_results);
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        ViewFinder.find(this, R.id.weather_city_search_back).setOnClickListener(this);
        ViewFinder.find(this, R.id.weather_city_search_clear).setOnClickListener(this);
        input.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather_city_search_back:
                EventLogger.logEvent("Setting_Weather_AddCity_Search_Back_Clicked", null, "");
                GoogleAnalyticsUtils.trackEvent(337, "");
                finish();
                break;
            case R.id.weather_city_search_clear:
                EventLogger.logEvent("Setting_Weather_AddCity_Search_Delete_Clicked", null, "");
                GoogleAnalyticsUtils.trackEvent(338, "");
                input.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each change starts a search for the new text; an empty text searches nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString().trim();
        showResults(null);
        status.setText(text.isEmpty() ? "" : getString(R.string.weather_city_searching));
        if (!text.isEmpty()) {
            new WeatherQuery(text, new WeatherQuery.CitySearchListener() {
                @Override
                public void onCitiesFound(List<WeatherInfo> cities) {
                    // An answer for a text that has been changed since is dropped.
                    if (isFinishing() || !text.equals(input.getText().toString().trim())) {
                        return;
                    }
                    showResults(cities);
                    status.setText(results.isEmpty() ? getString(R.string.weather_city_not_found) : "");
                }
            }).start();
        }
    }

    private void showResults(List<WeatherInfo> cities) {
        results.clear();
        resultAdapter.clear();
        if (cities != null) {
            for (WeatherInfo city : cities) {
                results.add(city);
                resultAdapter.add(city.getDisplayName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventLogger.logEvent("Setting_Weather_AddCity_Search_Result_Clicked", null, "");
        GoogleAnalyticsUtils.trackEvent(339, "");
        getContentResolver().insert(WeatherDataProvider.CONTENT_URI, new WeatherCity(results.get(position), false).toContentValues());
        EventManager.sendEvent("weather.display.city.changed");
        finish();
    }
}

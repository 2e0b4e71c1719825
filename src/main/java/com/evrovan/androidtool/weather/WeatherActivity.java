package com.evrovan.androidtool.weather;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.notification.weather.WeatherPreference;
import com.evrovan.androidtool.util.Utils;

/** The stored weather: city, current conditions and air quality, and today's forecast. */
public class WeatherActivity extends SuperBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("from_lock", false)) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        int pad = Utils.dp2px(this, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(16);
        text.setLineSpacing(0, 1.4f);
        scroll.addView(text);
        setContentView(scroll);

        String city = WeatherPreference.getCurCityName(this);
        WeatherInfo.CurrentWeatherInfo current = WeatherPreference.getCurrentWeathe(this);
        WeatherInfo.WeatherItem today = WeatherPreference.getTodayWeather(this);
        if (city == null || current == null) {
            text.setText(R.string.weather_unavailable);
            return;
        }
        setTitle(city);
        StringBuilder sb = new StringBuilder(city).append('\n');
        if (!TextUtils.isEmpty(current.weather)) {
            sb.append(current.weather).append("  ");
        }
        if (!TextUtils.isEmpty(current.temp)) {
            sb.append(current.temp).append('°');
        }
        sb.append('\n');
        if (current.pm != null && current.aq >= 0) {
            sb.append("空气质量：").append(current.pm.name).append(' ').append(current.pm.value).append('\n');
        }
        if (today != null) {
            sb.append("今天：");
            if (!TextUtils.isEmpty(today.weather)) {
                sb.append(today.weather).append("  ");
            }
            sb.append(getString(R.string.weather_celsius_lock, today.high_temp, today.low_temp)).append('\n');
        }
        text.setText(sb.toString());
    }
}

package com.evrovan.androidtool.notification.weather;

import com.evrovan.androidtool.R;

import java.util.Calendar;

/** Weather display helpers. */
public class WeatherNotifyUtils {

    /** Daytime is 6:00 to 18:00. */
    public static boolean isDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    /** The colour of an air quality index, by the usual bands of 50, 100, 150, 200 and 300. */
    public static int getAirColorRes(int aqi) {
        if (aqi <= 50) {
            return R.color.air_quality_good;
        } else if (aqi <= 100) {
            return R.color.air_quality_moderate;
        } else if (aqi <= 150) {
            return R.color.air_quality_light;
        } else if (aqi <= 200) {
            return R.color.air_quality_medium;
        } else if (aqi <= 300) {
            return R.color.air_quality_heavy;
        }
        return R.color.air_quality_severe;
    }
}

package com.evrovan.androidtool.notification.weather;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.weather.WeatherInfo;
import com.google.gson.Gson;

/** The last weather fetched, its city and the state of the last request, kept in preferences. */
public class WeatherPreference {

    private static final String KEY_CURRENT = "weather_current_json";
    private static final String KEY_TODAY = "weather_today_json";
    private static final String KEY_REQUEST_STATE = "weather_request_state_json";

    private static <T> T read(Context context, String key, Class<T> cls) {
        String json = PreferenceUtil.getString(context, key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(Context context, String key, Object value) {
        PreferenceUtil.putString(context, key, value == null ? "" : new Gson().toJson(value));
    }

    /** The stored current conditions, or null. */
    public static WeatherInfo.CurrentWeatherInfo getCurrentWeathe(Context context) {
        return read(context, KEY_CURRENT, WeatherInfo.CurrentWeatherInfo.class);
    }

    public static void setCurrentWeather(Context context, WeatherInfo.CurrentWeatherInfo current) {
        write(context, KEY_CURRENT, current);
    }

    /** The stored forecast for today, or null. */
    public static WeatherInfo.WeatherItem getTodayWeather(Context context) {
        return read(context, KEY_TODAY, WeatherInfo.WeatherItem.class);
    }

    public static void setTodayWeather(Context context, WeatherInfo.WeatherItem today) {
        write(context, KEY_TODAY, today);
    }

    /** The city the stored weather is for, or null. */
    public static String getCurCityName(Context context) {
        String name = PreferenceUtil.getCurCityName(context);
        return TextUtils.isEmpty(name) ? null : name;
    }

    public static void setCurCityName(Context context, String name) {
        PreferenceUtil.setCurCityName(context, name);
    }

    /** Never null: a state with time 0 when no request was made yet. */
    public static WeatherRequestState getWRState(Context context) {
        WeatherRequestState state = read(context, KEY_REQUEST_STATE, WeatherRequestState.class);
        return state != null ? state : new WeatherRequestState();
    }

    public static void setWRState(Context context, WeatherRequestState state) {
        write(context, KEY_REQUEST_STATE, state);
    }
}

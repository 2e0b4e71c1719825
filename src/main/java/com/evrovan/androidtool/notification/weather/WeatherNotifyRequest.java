package com.evrovan.androidtool.notification.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.weather.WeatherInfo;

import java.net.URLEncoder;

/** Asks the server for the weather at a position and reports it to the callback. */
public class WeatherNotifyRequest {

    private static final String WEATHER_PATH = "weather?lat=";

    private final IRequestCallback callback;

    public WeatherNotifyRequest(IRequestCallback callback) {
        this.callback = callback;
    }

    public void onGotGeoCode(String latitude, String longitude) {
        String url;
        try {
            url = AppConstants.baseUrl + WEATHER_PATH + URLEncoder.encode(latitude, "utf-8")
                    + "&lon=" + URLEncoder.encode(longitude, "utf-8");
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        NetworkRequest.get(url, WeatherInfo.class, new Response.Listener<WeatherInfo>() {
            @Override
            public void onResponse(WeatherInfo info) {
                if (callback != null) {
                    callback.onSucess(info, info != null ? info.city : null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}

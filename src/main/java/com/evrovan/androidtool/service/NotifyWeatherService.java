package com.evrovan.androidtool.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.clean.CleanSizeFormatter;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.notification.weather.IRequestCallback;
import com.evrovan.androidtool.notification.weather.WeatherNotifyRequest;
import com.evrovan.androidtool.notification.weather.WeatherPreference;
import com.evrovan.androidtool.notification.weather.WeatherRequestState;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.weather.LocationHelper;
import com.evrovan.androidtool.weather.WeatherInfo;

/**
 * Foreground service keeping the permanent notification (the city's weather, update count or junk
 * size, clean and search). The weather is fetched for the device's position at most every six hours.
 */
public class NotifyWeatherService extends Service {

    public static final int NOTIFY_ID = 0x5002;

    private static final String KEY_UPDATE_COUNT = "weather_notify_update_count";

    public static void start(Context context) {
        if (context == null || !ServerConfig.getNotifyWeatherState()) {
            return;
        }
        Intent intent = new Intent(context, NotifyWeatherService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void updateCount(Context context, int count) {
        notifyUpdateCount(context, count);
    }

    public static void notifyUpdateCount(Context context, int count) {
        if (context == null) {
            return;
        }
        PreferenceUtil.putInt(context, KEY_UPDATE_COUNT, Math.max(count, 0));
        start(context);
    }

    /** Redraws the notification after a clean changed the junk numbers. */
    public static void refreshWeather(Context context) {
        start(context);
    }

    public static void refresh(Context context) {
        start(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ServerConfig.getNotifyWeatherState()) {
            stopForegroundCompat();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            startForeground(NOTIFY_ID, buildNotification());
        } catch (Exception e) {
        }
        fetchWeatherIfOld();
        return START_STICKY;
    }

    private void fetchWeatherIfOld() {
        if (System.currentTimeMillis() - WeatherPreference.getWRState(this).getLastReqTime() < 6 * 60 * 60 * 1000L) {
            return;
        }
        final WeatherNotifyRequest request = new WeatherNotifyRequest(new IRequestCallback() {
            @Override
            public void onSucess(Object data) {
            }

            @Override
            public void onSucess(Object data, Object cityName) {
                WeatherInfo res = (WeatherInfo) data;
                boolean ok = res != null && res.current != null && res.list != null && res.list.size() >= 2;
                if (ok) {
                    WeatherPreference.setCurrentWeather(getApplicationContext(), res.current);
                    WeatherPreference.setTodayWeather(getApplicationContext(), res.list.get(1));
                    WeatherPreference.setCurCityName(getApplicationContext(), String.valueOf(cityName));
                }
                WeatherRequestState state = new WeatherRequestState();
                state.setLastReqRes(ok);
                state.setLastReqTime(System.currentTimeMillis());
                WeatherPreference.setWRState(getApplicationContext(), state);
                if (ok) {
                    try {
                        startForeground(NOTIFY_ID, buildNotification());
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Object data) {
            }
        });
        LocationHelper.INSTANCE.locate(this, new LocationHelper.LocationListener() {
            @Override
            public void onLocGot(String latitude, String longitude) {
                request.onGotGeoCode(latitude, longitude);
            }
        });
    }

    private void stopForegroundCompat() {
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
    }

    private Notification buildNotification() {
        Context context = getApplicationContext();
        String city = PreferenceUtil.getCurCityName(context);
        String title = TextUtils.isEmpty(city)
                ? String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                : city;
        WeatherInfo.CurrentWeatherInfo weather = WeatherPreference.getCurrentWeathe(context);
        if (!TextUtils.isEmpty(city) && weather != null) {
            title = city + " " + (weather.weather == null ? "" : weather.weather) + " "
                    + (weather.temp == null ? "" : weather.temp + "°");
        }
        int updateCount = PreferenceUtil.getInt(context, KEY_UPDATE_COUNT, 0);
        long trash = PreferenceUtil.getTrashSize(context);
        String text;
        if (updateCount > 0) {
            text = updateCount + "个应用可更新";
        } else if (PreferenceUtil.isShowNotificationShowScanTrashSize() && trash > 0) {
            text = "发现" + CleanSizeFormatter.formatText(context, trash) + "垃圾，点击清理";
        } else {
            text = "手机很干净";
        }

        Intent main = new Intent(context, SliderTabPagerActivity.class);
        main.putExtra("pingback_flag", 2);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent clean = new Intent(context, CleanCacheActivity.class);
        clean.putExtra("from", 10);
        clean.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent search = new Intent(context, SearchActivity.class);
        search.putExtra(SearchActivity.BUNDLE_KEY_REFERER, "notification_permanent_search");
        search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        NotificationCompat.Builder builder = NotificationUtil.builder(context, title, text, true)
                .setContentIntent(PendingIntent.getActivity(context, 1, main, pendingFlags))
                .addAction(0, "清理", PendingIntent.getActivity(context, 2, clean, pendingFlags))
                .addAction(0, "搜索", PendingIntent.getActivity(context, 3, search, pendingFlags));
        return builder.build();
    }
}

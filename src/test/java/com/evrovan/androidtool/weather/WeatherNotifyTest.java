package com.evrovan.androidtool.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.lockscreen.CommonLockScreenActivity;
import com.evrovan.androidtool.service.NotifyWeatherService;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The permanent notification's weather, and the forecast screen the lock screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class WeatherNotifyTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Test
    public void notificationShowsTheCitysWeatherAndTheLockScreenOpensTheForecast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.3);
        here.setLongitude(120.2);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        NotifyWeatherService.updateCount(app, 2);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotifyWeatherService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the weather reaches the notification", AppRun.idleUntil(() -> {
            Notification n = shadowOf(nm).getNotification(NotifyWeatherService.NOTIFY_ID);
            return n != null && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Cloudy");
        }, 10000));
        Notification shown = shadowOf(nm).getNotification(NotifyWeatherService.NOTIFY_ID);
        assertEquals("Hangzhou Cloudy 21°", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2个应用可更新", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, shown.actions.length);
        assertNotNull(shown.contentIntent);

        Activity lock = Robolectric.buildActivity(CommonLockScreenActivity.class, new Intent().putExtra(
                CommonLockScreenActivity.EXTRA_TYPE, CommonLockScreenActivity.TYPE_LOCK_TOOL)).setup().get();
        lock.findViewById(R.id.weather_info_panel).performClick();
        Intent next = shadowOf(lock).getNextStartedActivity();
        Activity forecast = Robolectric.buildActivity(WeatherActivity.class, next).setup().get();
        TextView text = (TextView) ((ScrollView) ((android.view.ViewGroup) forecast.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Hangzhou"));
        assertTrue(text.getText().toString().contains("Cloudy"));
    }
}

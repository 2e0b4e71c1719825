/*
 * Shows a promoted single-app icon on the hosting activity, using theme JSON that an earlier
 * server fetch cached in preferences. requestThemeData stores the raw response through
 * PreferenceUtil. showThemeIcon later reads and parses that cache and checks the time window and
 * the installed-app rule. It then inflates the icon view on first use, loads the image with Glide,
 * and sets a click that opens SingleAppDetailsActivity. Show and click events are sent as
 * pingbacks, and the callback fires only when the icon is actually displayed.
 */
package com.evrovan.androidtool.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.model.SingleAppThemeEntry;
import com.evrovan.androidtool.rest.GsonUtils;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class SingleAppThemeHelper {
    private Activity activity;
    private ViewStub viewStub;
    private ImageView iconView;

    public SingleAppThemeHelper(Activity activity) {
        this.activity = activity;
        // Looked up once here. If the layout has no such stub, this stays null and inflateIcon
        // does nothing.
        viewStub = (ViewStub) this.activity.findViewById(R.id.viewstub_single_app_theme);
    }

    /**
     * ViewStub.inflate works only once because the stub removes itself from its parent.
     * showThemeIcon calls this only while iconView is null, so later calls reuse the same
     * ImageView.
     */
    private void inflateIcon() {
        if (viewStub != null) {
            iconView = (ImageView) viewStub.inflate();
        }
    }

    public void showThemeIcon(SingleAppThemeCallback callback) {
        String jsonData = PreferenceUtil.getSingleAppThemeJsonData();
        if (TextUtils.isEmpty(jsonData))
            return;
        final SingleAppThemeEntry entry = GsonUtils.parse(jsonData, SingleAppThemeEntry.class);
        if (entry == null || entry.channel == null)
            return;
        // The window uses epoch seconds, with start inclusive and end exclusive. For example,
        // start "1000" and end "2000" show at now=1500 but not at now=2000. A non-numeric start or
        // end makes Long.valueOf throw NumberFormatException out of this method.
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        if (Long.valueOf(entry.channel.start) > currentTimeStamp || Long.valueOf(entry.channel.end) <= currentTimeStamp)
            return;
        // The icon is hidden only when installed_show is present, parses to 0, and the package is
        // installed. An empty value or any other number shows the icon whether or not the app is
        // installed.
        if (!TextUtils.isEmpty(entry.channel.installed_show)
                && Integer.valueOf(entry.channel.installed_show).intValue() == 0
                && LocalPackageManager.getInstance().isInstalled(entry.channel.app.packagename))
            return;
        if (iconView == null) {
            inflateIcon();
        }
        // Placeholder and error use the same holder drawable, so a failed icon URL still leaves
        // the holder visible.
        Glide
                .with(activity.getApplicationContext())
                .load(entry.channel.icon)
                .placeholder(R.drawable.icon_holder_single_app_tab)
                .error(R.drawable.icon_holder_single_app_tab)
                .into(iconView);
        // The listener captures the entry parsed in this call. A later showThemeIcon call replaces
        // it with a listener for the newer entry.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SingleAppDetailsActivity.class);
                intent.putExtra("app_entry", entry.channel.app.getAppEntry());
                intent.putExtra("page_url", entry.channel.url);
                intent.putExtra("refer_page", "mainpage");
                activity.startActivity(intent);
                Map<String, String> map = new HashMap<String, String>();
                map.put("appid", String.valueOf(entry.channel.app.appid));
                PingbackSender.send("single_app_theme_icon_click", map);
            }
        });
        // A show pingback is sent on every call that gets this far, so repeated calls report
        // repeated shows.
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", String.valueOf(entry.channel.app.appid));
        PingbackSender.send("single_app_theme_icon_show", map);
        // This is the only place the callback is invoked; all the early returns above leave it
        // uncalled.
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Does nothing when the preference flag is off or on API level 18 and below. A successful
     * response is stored as-is and only parsed later by showThemeIcon. The request time is
     * recorded in milliseconds, unlike the seconds used for the display window. Errors are
     * ignored, so any previously cached JSON stays in place.
     */
    public static void requestThemeData() {
        if (!PreferenceUtil.isRequestSingleAppThemeData() || Build.VERSION.SDK_INT <= 18) {
            return;
        }
        NetworkRequest.get(AppConstants.SINGLE_APP_THEME_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PreferenceUtil.setSingleAppThemeJsonData(response);
                PingbackSender.send("single_app_theme_data_request_suc");
                PreferenceUtil.setLastRequestSingleAppThemeDataTime(System.currentTimeMillis());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public interface SingleAppThemeCallback {
        void onResult(boolean result);
    }
}

package com.evrovan.androidtool.notification.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.notification.NotificationStatusListener;
import com.evrovan.androidtool.notification.NotificationUtil;

/** Posts the update notification described by a NotificationResponse. */
public class NotificationUtils {

    private static final String SCHEME_ACTIVITY = "activity";

    public static void showNotification(NotificationResponse response, NotificationStatusListener listener) {
        Context context = MobileTools.getInstance();
        if (response == null || response.items == null || response.items.isEmpty()
                || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            if (listener != null) {
                listener.onNotFitRequire();
            }
            return;
        }
        StringBuilder names = new StringBuilder();
        for (AppEntry item : response.items) {
            if (item != null && !TextUtils.isEmpty(item.name)) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(item.name);
            }
        }
        String title;
        if (response.updateType == 2) {
            AppEntry first = response.items.get(0);
            title = (first != null && !TextUtils.isEmpty(first.name) ? first.name : "常用应用") + " 有新版本";
        } else {
            int count = response.total > 0 ? response.total : response.items.size();
            title = count + " 个应用可以更新";
        }
        NotificationUtil.show(context, response.notificationId, title, names.toString(),
                toIntent(context, response.onclick), response.ongoing == 1);
    }

    /**
     * "activity://full.ClassName?key=value&..." opens that activity with the query as string
     * extras; anything else opens the app's launch screen.
     */
    static Intent toIntent(Context context, String onclick) {
        if (!TextUtils.isEmpty(onclick)) {
            Uri uri = Uri.parse(onclick);
            if (SCHEME_ACTIVITY.equals(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost())) {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), uri.getHost());
                for (String key : uri.getQueryParameterNames()) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
                return intent;
            }
        }
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}

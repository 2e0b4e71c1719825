/*
 * Checks for app updates in the background and posts an update notification. start saves its
 * arguments and, if the update-notification setting is on, runs loadUpdate on a new thread.
 * loadUpdate refreshes the installed package list, checks the setting again and hands the list to
 * sendRequest, which queues a Volley POST. The task is its own success and error listener, so
 * onResponse or onErrorResponse clears the isUpdateLoading flag that loadUpdate set. onResponse
 * caches the returned apps, shows the notification through showNotifyUpdate and stores either a
 * recent-app record or the serialized response in preferences.
 */
package com.evrovan.androidtool.notification.internal;

import android.content.Context;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.model.LocalPackageInfo;
import com.evrovan.androidtool.notification.NotificationStatusListener;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.proxy.util.FirstLauchTimeUtils;
import com.evrovan.androidtool.service.NotifyWeatherService;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.ObjectSerializer;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.RequestUrlTable;
import com.evrovan.androidtool.util.SettingManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class UpdateNotifyTask implements Response.Listener<NotificationResponse>, Response.ErrorListener {
    private Context mContext;
    private NotificationStatusListener mListener;
    /**
     * Written from the worker thread and from the response callbacks, and read under the lock in
     * loadUpdate, so it is volatile.
     */
    private volatile boolean isUpdateLoading = false;
    private boolean mIsRecent = false;
    private boolean mIncludeAll = false;

    /**
     * The fields are overwritten on every call, so calling start again while a request is pending
     * changes the values the pending onResponse will read.
     */
    public void start(Context context, NotificationStatusListener listener, boolean isRecent, boolean includeAll) {
        mIsRecent = isRecent;
        mListener = listener;
        mIncludeAll = includeAll;
        mContext = context;
        if (!SettingManager.getUpdateNotification(mContext)) {
            if (mListener != null) {
                mListener.onNotFitRequire();
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadUpdate();
            }
        }).start();

    }

    private void loadUpdate() {
        LogUtil.toFile("NetChangeReceiver"," loadUpdate","NetChangeReceiver.txt");
        // The check and the set happen together under the lock, so only one load runs at a time. A
        // call made while one is pending returns without telling the listener.
        synchronized (this) {
            if (isUpdateLoading) {
                return;
            }
            isUpdateLoading = true;
        }
        ArrayList<LocalPackageInfo> list = LocalPackageManager.getInstance().refreshAllPackage();
        // If the setting is now off, the flag is cleared here because no request will be sent that
        // could clear it.
        if (!SettingManager.getUpdateNotification(mContext)) {
            isUpdateLoading = false;
            if (mListener != null) {
                mListener.onNotFitRequire();
            }
            return;
        }
        sendRequest(list);
    }

    private void sendRequest(ArrayList<LocalPackageInfo> packages) {
        float density = MobileTools.getInstance().getResources().getDisplayMetrics().density;
        String dpi = "h";
        // Density maps to a bucket: below 2 gives "h", from 2 up to 3 gives "xh", and 3 or more
        // gives "xxh". For example, density 2.75 yields "&dpi=xh".
        if (density < 1.5) {
            dpi = "h";
        } else if (density >= 1.5 && density < 2) {
            dpi = "h";
        } else if (density >= 2 && density < 3) {
            dpi = "xh";
        } else if (density >= 3) {
            dpi = "xxh";
        }
        String density_string = "&dpi=" + dpi;
        // The URL is the base update address, then the dpi parameter, then whatever
        // FirstLauchTimeUtils appends.
        UpdateNotifyRequest request = new UpdateNotifyRequest(RequestUrlTable.URL_UPDATE_NOTIFY + density_string + FirstLauchTimeUtils.getUrlAppend(),
                Request.Method.POST, this, this, packages, mIsRecent, mIncludeAll);
        LogUtil.d("MobileTools", request.getUrl());
        NetworkRequest.getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        isUpdateLoading = false;
        if (mListener != null) {
            mListener.onFail();
        }
    }

    public boolean isRecent() {
        return mIsRecent;
    }

    @Override
    public void onResponse(NotificationResponse response) {
        isUpdateLoading = false;
        if (response != null) {
            // mIsRecent is replaced by the server's recent field, so showNotifyUpdate and the
            // branch below follow the server, not the value passed to start.
            mIsRecent = (response.recent == 1);
            if (response.apps != null) {
                DataCacheHelper.getInstance().setUpdateDataCache(response.apps);
            }
            // Set before showing, and before serialization in the else branch, so the stored copy
            // carries it too.
            response.content_type = "update_notify";
            showNotifyUpdate(response);
            if (mIsRecent) {
                // vc stays 0 when response.vc is null or not a number, because the exception is
                // swallowed.
                int vc=0;
                try {
                    vc= Integer.valueOf(response.vc);
                } catch (Exception e) {
                }
                RecentUpdateApp recentUpdateApp = new RecentUpdateApp(vc,response.pname,response.diffsize,response.percent,response.aid);
                PreferenceUtil.setRecentAppInfo(mContext, recentUpdateApp.toJson());
            } else {
                PreferenceUtil.setCommonAppInfo(mContext, ObjectSerializer.serialize(response, new String[0]));
            }
        }
    }

    private void showNotifyUpdate(NotificationResponse response) {
        try {
            if (response != null) {
                // With no items the listener gets onNotFitRequire and nothing is shown, but
                // onResponse still stores the response afterwards.
                if (response.items == null || response.items.size() == 0) {
                    if (mListener != null) {
                        mListener.onNotFitRequire();
                    }
                    return;
                }
                if (mIsRecent) {
                    response.updateType = 2;
                } else {
                    response.updateType = 1;
                }
                // Zeroing total also makes the count passed to NotifyWeatherService zero.
                if (!mIncludeAll) {
                    response.total = 0;
                }
                // Any previous update notification is cleared before a new one is posted under the
                // same id.
                NotificationUtil.clearNotification(R.id.notification_update_app);
                response.onclick = "activity://com.evrovan.androidtool.update.AppManageActivity?need_back_to_main=true";
                // A click on a recent update opens the app page with its id; for example, aid 42
                // ends the link with "&app_id=42".
                if (mIsRecent) {
                    response.onclick = "activity://com.evrovan.androidtool.update.AppManageActivity?need_back_to_main=true&type=recent&startDownload=2&app_id="
                            + response.aid;
                }
                response.notificationId = R.id.notification_update_app;
                if (NotificationUtil.isOngoingNotification()) {
                    response.ongoing = 1;
                    NotificationUtil.saveNotificationClickTime();
                }
                NotificationUtils.showNotification(response, mListener);
                NotificationCenter.getInstance().startAlarm();
                NotifyWeatherService.notifyUpdateCount(MobileTools.getInstance(), response.total);
            } else {
                if (mListener != null) {
                    mListener.onNotFitRequire();
                }
            }
        } catch (Exception e) {
        }
    }
}

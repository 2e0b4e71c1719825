package com.evrovan.androidtool.onekey;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.clean.CleanStateManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/** One-key install: loads the must-have apps once a day, splits installed/missing, and hands them to the main screen. */
public class OneKeyManager {

    private static final String KEY_LAST_SHOW_TIME = "onekey_notify_time";
    private static final String KEY_EVER_SHOWN = "onekey_ever_shown";
    private static final long SHOW_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_DONE = 3;

    /** Set while the install sheet is open; the sheet clears it when dismissed. */
    public static boolean isShowing = false;
    /** Set by the main screen once it has opened the install sheet. */
    public static boolean dialogShown = false;
    public static boolean dialogShowing = false;
    /** Set while the clean result page is on screen. */
    public static boolean sResultPageShown = false;

    public interface OnDataChangeListener {
        void onDataChange(ArrayList<AppEntry> installedList, ArrayList<AppEntry> uninstalledList);
    }

    /** The server answer. */
    static class OneKeyResponse {
        List<AppEntry> list;
    }

    private static OneKeyManager sInstance;

    /** Whether this is the user's first one-key sheet. */
    public boolean isFirst;
    /** Set when the user closed the floating one-key button. */
    public boolean closed;
    public boolean isDownloading;
    /** The apps ticked in the sheet; all missing apps start ticked. */
    public final ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();

    private int mState = STATE_IDLE;
    private boolean mShowRequested;
    private OnDataChangeListener mListener;
    private final ArrayList<AppEntry> mInstalled = new ArrayList<AppEntry>();
    private final ArrayList<AppEntry> mUninstalled = new ArrayList<AppEntry>();

    public static synchronized OneKeyManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneKeyManager();
        }
        return sInstance;
    }

    private OneKeyManager() {
        Context context = MobileTools.getInstance();
        isFirst = context == null || !PreferenceUtil.getBoolean(context, KEY_EVER_SHOWN, false);
    }

    public void register(OnDataChangeListener listener) {
        mListener = listener;
        request();
    }

    public void unregister() {
        mListener = null;
    }

    /** True while the sheet is loading or loaded but not shown yet. */
    public boolean isPending() {
        return mState == STATE_LOADING || (mState == STATE_LOADED && !mUninstalled.isEmpty());
    }

    /** Shows the sheet now if its data is there, or as soon as it arrives. */
    public void show() {
        if (mState == STATE_LOADING) {
            mShowRequested = true;
            return;
        }
        if (mState != STATE_LOADED || mListener == null || mUninstalled.isEmpty()) {
            return;
        }
        mState = STATE_DONE;
        isShowing = true;
        Context context = MobileTools.getInstance();
        if (context != null) {
            PreferenceUtil.putBoolean(context, KEY_EVER_SHOWN, true);
        }
        mListener.onDataChange(new ArrayList<AppEntry>(mInstalled), new ArrayList<AppEntry>(mUninstalled));
    }

    public String getTitle() {
        int count = mUninstalled.size();
        return count > 0 ? "一键安装" + count + "款必备应用" : "一键安装";
    }

    /** While a clean has just finished, the result page is showing and pop-ups are held back. */
    public boolean isCleaning() {
        return CleanStateManager.getInstance().isCleaned();
    }

    public boolean isDialogShowing() {
        return isShowing;
    }

    private void request() {
        Context context = MobileTools.getInstance();
        if (mState != STATE_IDLE || context == null) {
            return;
        }
        long last = PreferenceUtil.getLong(context, KEY_LAST_SHOW_TIME, 0);
        if (System.currentTimeMillis() - last < SHOW_INTERVAL) {
            mState = STATE_DONE;
            return;
        }
        mState = STATE_LOADING;
        try {
            NetworkRequest.get(AppConstants.ONE_KEY_INSTALL_URL, OneKeyResponse.class,
                    new Response.Listener<OneKeyResponse>() {
                        @Override
                        public void onResponse(OneKeyResponse response) {
                            onLoaded(response == null ? null : response.list);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mState = STATE_DONE;
                            mShowRequested = false;
                        }
                    });
        } catch (Exception e) {
            mState = STATE_IDLE;
        }
    }

    private void onLoaded(List<AppEntry> apps) {
        mInstalled.clear();
        mUninstalled.clear();
        selectedApps.clear();
        if (apps != null) {
            for (AppEntry entry : apps) {
                if (entry == null) {
                    continue;
                }
                if (LocalPackageManager.getInstance().isInstalled(entry.packagename)) {
                    mInstalled.add(entry);
                } else {
                    mUninstalled.add(entry);
                    selectedApps.add(entry);
                }
            }
        }
        mState = mUninstalled.isEmpty() ? STATE_DONE : STATE_LOADED;
        if (mShowRequested) {
            mShowRequested = false;
            show();
        }
    }
}

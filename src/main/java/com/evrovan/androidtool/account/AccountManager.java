package com.evrovan.androidtool.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.PersonalCenterEntity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account (null when nobody is signed in) and the coins and coin tasks kept on the
 * device, stored in preferences. Listeners are held weakly and called on the main thread.
 * <p>
 * Task app status: 0 downloaded from a coin task, 1 installed, 2 opened, 3 coins received.
 */
public enum AccountManager {

    INSTANCE;

    /**
     * Account changes.
     */
    public interface AccountListener {
        void onAccountAdded(AccountInfo info);

        void onAccountDeleted(AccountInfo info);

        void onAccountManagerLoaded(AccountInfo info);
    }

    private static final String PREFS = "account_manager";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CREDITS = "credits";
    private static final String KEY_SIGN_DATE = "sign_date";
    private static final String KEY_TASK_DONE_DATE = "speed_up_task_date";
    private static final String KEY_TASK_ENTRY_TIME = "speed_up_task_entry_time";
    private static final String KEY_TASK_APPS = "task_apps";

    /**
     * What is kept for one app of the coin download task.
     */
    private static class TaskApp {
        String appid;
        int coins;
        int status;
        /**
         * Day of the last status change, in Utils.getTime format.
         */
        String date;
        /**
         * Day the download was started from the task.
         */
        String downloadDate;
        /**
         * Last click on the app's button, in milliseconds.
         */
        long time;
    }

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<WeakReference<AccountListener>> listeners = new ArrayList<WeakReference<AccountListener>>();
    private AccountInfo account;
    private boolean loaded;

    /**
     * Reads the stored account and tells the listeners.
     */
    public static void init() {
        INSTANCE.load();
        INSTANCE.notifyListeners(2, INSTANCE.getUser());
    }

    /**
     * An app downloaded from the coin task was installed.
     */
    public static void onPackageAdded(String packageName) {
        synchronized (INSTANCE) {
            Map<String, TaskApp> apps = INSTANCE.readTaskApps();
            TaskApp app = apps.get(packageName);
            if (app != null && app.status == 0) {
                app.status = 1;
                app.date = today();
                INSTANCE.writeTaskApps(apps);
            }
        }
    }

    // ---------------------------------------------------------------- account

    public synchronized void addAccountListener(AccountListener listener) {
        if (listener == null) {
            return;
        }
        Iterator<WeakReference<AccountListener>> it = listeners.iterator();
        while (it.hasNext()) {
            AccountListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else if (l == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<AccountListener>(listener));
    }

    /**
     * Stores the account that was just verified and tells the listeners (onAccountAdded).
     */
    public void addAccount(int loginType, String sgId, String userId, String uniqueName, int gender,
                           String largeAvatar, String midAvatar, String tinyAvatar) {
        AccountInfo info = new AccountInfo();
        info.loginType = loginType;
        info.sgid = sgId;
        info.userId = userId;
        info.sgUnionId = userId;
        info.nickname = uniqueName;
        info.gender = gender;
        info.avatarUrl = !TextUtils.isEmpty(largeAvatar) ? largeAvatar
                : (!TextUtils.isEmpty(midAvatar) ? midAvatar : tinyAvatar);
        synchronized (this) {
            load();
            account = info;
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putString(KEY_ACCOUNT, gson.toJson(info)).apply();
            }
        }
        notifyListeners(0, info);
    }

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public synchronized AccountInfo getUser() {
        load();
        return account;
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    /**
     * True when the signed-in account has its phone bound (its union id is stored).
     */
    public boolean isBound() {
        AccountInfo info = getUser();
        Context context = MobileTools.getInstance();
        if (info == null || context == null) {
            return false;
        }
        return !TextUtils.isEmpty(PreferenceUtil.getString(context, AccountLogin.getSgUnionIdKey(), null));
    }

    /**
     * Signs out and tells the listeners (onAccountDeleted).
     */
    public void clearAccount() {
        AccountInfo old;
        synchronized (this) {
            load();
            old = account;
            forget();
        }
        notifyListeners(1, old);
    }

    /**
     * Drops a sign-in the server no longer accepts, without telling the listeners.
     */
    public synchronized void resetAccountState() {
        load();
        forget();
    }

    private void forget() {
        account = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY_ACCOUNT).apply();
        }
    }

    // ---------------------------------------------------------------- coins kept on the device

    /**
     * Coins earned while signed out, waiting to be moved to an account.
     */
    public synchronized int getCredits() {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getInt(KEY_CREDITS, 0) : 0;
    }

    public synchronized void resetCredits() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_CREDITS, 0).apply();
        }
    }

    public synchronized void addCoins(int coins, CoinRequest.CoinRequestType type) {
        SharedPreferences prefs = prefs();
        if (prefs != null && coins > 0) {
            prefs.edit().putInt(KEY_CREDITS, prefs.getInt(KEY_CREDITS, 0) + coins).apply();
        }
    }

    public void addCoins(int coins, CoinRequest.CoinRequestType type, String appid) {
        addCoins(coins, type);
    }

    public synchronized boolean isUserSigned() {
        SharedPreferences prefs = prefs();
        return prefs != null && today().equals(prefs.getString(KEY_SIGN_DATE, null));
    }

    public synchronized void markUserSigned() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_SIGN_DATE, today()).apply();
        }
    }

    /**
     * The speed-up (cleaning) task has paid out today.
     */
    public synchronized boolean isTaskDone() {
        SharedPreferences prefs = prefs();
        return prefs != null && today().equals(prefs.getString(KEY_TASK_DONE_DATE, null));
    }

    public synchronized void markTaskDone() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_TASK_DONE_DATE, today()).apply();
        }
    }

    /**
     * Records that the cleaning was started from the speed-up task.
     */
    public synchronized void markTaskEntry() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(KEY_TASK_ENTRY_TIME, System.currentTimeMillis()).apply();
        }
    }

    // ---------------------------------------------------------------- coin download task

    public synchronized void recordDownload(PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app) {
        if (app == null || app.packageName == null) {
            return;
        }
        Map<String, TaskApp> apps = readTaskApps();
        TaskApp record = apps.get(app.packageName);
        if (record == null) {
            record = new TaskApp();
            apps.put(app.packageName, record);
        }
        record.appid = app.appid;
        record.coins = app.coins;
        // Coins received in the last ten days stay received; an older status 3 restarts the task,
        // as PersonalCenterFragment offers such an app again once it is uninstalled.
        if (record.status != 1 && record.status != 2 && (record.status != 3
                || TextUtils.isEmpty(record.date) || Utils.getTime(-10).compareTo(record.date) > 0)) {
            record.status = 0;
            record.date = today();
        }
        record.downloadDate = today();
        writeTaskApps(apps);
    }

    public synchronized void saveClickTime(PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app) {
        if (app == null || app.packageName == null) {
            return;
        }
        Map<String, TaskApp> apps = readTaskApps();
        TaskApp record = apps.get(app.packageName);
        if (record == null) {
            record = new TaskApp();
            record.appid = app.appid;
            record.coins = app.coins;
            apps.put(app.packageName, record);
        }
        record.time = System.currentTimeMillis();
        writeTaskApps(apps);
    }

    public synchronized void setAppStatus(PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app, int status) {
        if (app == null || app.packageName == null) {
            return;
        }
        Map<String, TaskApp> apps = readTaskApps();
        TaskApp record = apps.get(app.packageName);
        if (record == null) {
            record = new TaskApp();
            apps.put(app.packageName, record);
        }
        record.appid = app.appid;
        record.coins = app.coins;
        record.status = status;
        record.date = today();
        writeTaskApps(apps);
    }

    public synchronized int getAppStatus(String packageName) {
        TaskApp record = readTaskApps().get(packageName);
        return record != null ? record.status : 0;
    }

    /**
     * Day of the app's last status change, or null.
     */
    public synchronized String getLastDate(String packageName) {
        TaskApp record = readTaskApps().get(packageName);
        return record != null ? record.date : null;
    }

    public synchronized long getPkgTime(String packageName) {
        TaskApp record = readTaskApps().get(packageName);
        return record != null ? record.time : 0;
    }

    /**
     * Packages whose download was started from the task today.
     */
    public synchronized List<String> getTodayTaskPkgs() {
        List<String> list = new ArrayList<String>();
        String today = today();
        for (Map.Entry<String, TaskApp> e : readTaskApps().entrySet()) {
            if (today.equals(e.getValue().downloadDate)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /**
     * Task apps installed or opened whose coins have not been received yet.
     */
    public synchronized List<IntegralAppData> getIntegralApps() {
        List<IntegralAppData> list = new ArrayList<IntegralAppData>();
        for (Map.Entry<String, TaskApp> e : readTaskApps().entrySet()) {
            TaskApp record = e.getValue();
            if (record.status == 1 || record.status == 2) {
                IntegralAppData data = new IntegralAppData();
                data.appid = record.appid;
                data.packageName = e.getKey();
                data.coins = record.coins;
                list.add(data);
            }
        }
        return list;
    }

    public int getIntegralCoins(IntegralAppData data) {
        return data != null ? data.coins : 0;
    }

    /**
     * Coins still to be received from task apps.
     */
    public int getLocalSignCoins() {
        int sum = 0;
        for (IntegralAppData data : getIntegralApps()) {
            sum += data.coins;
        }
        return sum;
    }

    // ---------------------------------------------------------------- storage

    private synchronized void load() {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        loaded = true;
        String json = prefs.getString(KEY_ACCOUNT, null);
        if (json != null) {
            try {
                account = gson.fromJson(json, AccountInfo.class);
            } catch (Exception e) {
                account = null;
            }
        }
    }

    private Map<String, TaskApp> readTaskApps() {
        SharedPreferences prefs = prefs();
        String json = prefs != null ? prefs.getString(KEY_TASK_APPS, null) : null;
        if (json != null) {
            try {
                Map<String, TaskApp> map = gson.fromJson(json, new TypeToken<HashMap<String, TaskApp>>() {
                }.getType());
                if (map != null) {
                    return map;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<String, TaskApp>();
    }

    private void writeTaskApps(Map<String, TaskApp> apps) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_TASK_APPS, gson.toJson(apps)).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = MobileTools.getInstance();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    private static String today() {
        return Utils.getTime(0);
    }

    /**
     * what: 0 added, 1 deleted, 2 loaded.
     */
    private void notifyListeners(final int what, final AccountInfo info) {
        // The listeners are read when the message runs, so one registered right after the call
        // (as the login flow does) is told too.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<AccountListener> targets = new ArrayList<AccountListener>();
                synchronized (AccountManager.this) {
                    Iterator<WeakReference<AccountListener>> it = listeners.iterator();
                    while (it.hasNext()) {
                        AccountListener l = it.next().get();
                        if (l == null) {
                            it.remove();
                        } else {
                            targets.add(l);
                        }
                    }
                }
                for (AccountListener l : targets) {
                    if (what == 0) {
                        l.onAccountAdded(info);
                    } else if (what == 1) {
                        l.onAccountDeleted(info);
                    } else {
                        l.onAccountManagerLoaded(info);
                    }
                }
            }
        });
    }
}

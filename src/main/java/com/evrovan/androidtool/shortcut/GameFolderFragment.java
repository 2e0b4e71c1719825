/*
 * Drives a game folder screen that pairs a pager of local games, read from LocalAppDao, with a
 * grid of recommended games fetched over HTTP. onCreate loads a persisted list of download-backed
 * recommendations from GameBoxPrefs. onCreateView then wires the listeners and adapters, starts
 * the request and the local loader, and refreshes the pager. The network response is filtered
 * against installed packages and the saved list. Part of it may move into the saved list to pad
 * the local pager to four slots, and the result is written back to prefs. Package add, remove and
 * load events from EventBus keep both lists and the pager in step.
 */
package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.db.LocalAppDao;
import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.downloads.DownloadEntry;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageLoadEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PackageInfoUtils;
import com.evrovan.androidtool.view.BadgeView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameFolderFragment extends Fragment {

    /**
     * Mode passed to GamePagerAdapter.setMode in init.
     */
    public static final int FLAG_GAME_SHORTCUT = 0;

    private static final String GAME_INS_RECOMMEND_SHOW = "game_ins_recommend_show";

    private ShortcutCommonDisplayView mDisplayView;
    private GamePagerAdapter mPagerAdapter;
    private Context mContext;
    private GameRecommendAdapter mGridAdapter;
    private BadgeView mSpeedupBadgeView;
    private List<AppEntry> mRecommendList;
    /**
     * Created lazily on the main looper by the event handlers; its callbacks are cleared in
     * onDestroy.
     */
    private Handler mHandler;
    /**
     * Recommended apps shown in the local pager alongside installed games. saveRecommend persists
     * them as pipe-separated package names, and initInsRecommendList rebuilds them.
     */
    private List<AppEntry> mInsRecommendList;
    /**
     * Installed game count from the DAO, recomputed by removeInstalledRecommend and
     * refreshLocalGame.
     */
    private int mLocalGameCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        EventBus.getDefault().register(this);
        // Runs before onCreateView, so the saved list exists when init and refreshLocalGame read
        // it.
        initInsRecommendList();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDisplayView = (ShortcutCommonDisplayView) inflater.inflate(R.layout.fragment_shortcut_game, container, false);
        // initView must run first, because init calls userGuideGameBox, which uses the badge view
        // found there.
        initView();
        init();
        return mDisplayView;
    }

    @Override
    public void onDestroy() {
        ClassicPingback.report(22);
        // Removing all callbacks drops a pending 1 s runnable from a package add, which would
        // otherwise touch the adapters after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * onEvent without a thread suffix is delivered on the posting thread, so the refresh is posted
     * to the main looper.
     */
    public void onEvent(PackageLoadEvent packageLoadEvent) {
        if (packageLoadEvent == null) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshLocalGame();
            }
        });
    }

    public void onEvent(PackageRemoveEvent packageRemoveEvent) {
        if (packageRemoveEvent == null || TextUtils.isEmpty(packageRemoveEvent.packageName)) {
            return;
        }
        refreshLocalGame();
    }

    public void onEvent(final PackageAddEvent packageAddEvent) {
        if (packageAddEvent == null || TextUtils.isEmpty(packageAddEvent.packageName)) {
            return;
        }
        // drop the newly installed app from the recommend grid
        if (mRecommendList != null && mRecommendList.size() > 0) {
            boolean isInstalled = false;
            for (AppEntry apk : mRecommendList) {
                if (packageAddEvent.packageName.equals(apk.packagename)) {
                    isInstalled = true;
                    // The break right after removing inside the for-each means the iterator is
                    // never advanced after the change, so no ConcurrentModificationException is
                    // raised.
                    mRecommendList.remove(apk);
                    break;
                }
            }
            if (isInstalled) {
                mGridAdapter.setData(mRecommendList);
            }
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // After 1000 ms, drops the package from the saved list and reloads the local list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeInsRecommend(packageAddEvent.packageName);
                refreshLocalGame();
            }
        }, 1000);
    }

    private void initInsRecommendList() {
        mInsRecommendList = new ArrayList<>();
        String insRecommendPkgs = GameBoxPrefs.getInsRecommend(getContext());
        if (!TextUtils.isEmpty(insRecommendPkgs)) {
            // The pipe is a regex metacharacter, hence the escape; the format matches what
            // saveRecommend writes.
            String[] pkgNames = insRecommendPkgs.split("\\|");
            for (String pkgName : pkgNames) {
                // Keeps only packages that are not installed and whose download task exists with
                // status 102 and holds an AppEntry. Others are dropped here and are not written
                // back by the next saveRecommend.
                if (LocalPackageManager.getInstance().isInstalled(pkgName)) {
                    continue;
                }
                DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownloadByPkgName(pkgName);
                if (task == null || task.status != 102) {
                    continue;
                }
                DownloadEntry entry = task.entry;
                if (entry instanceof AppEntry) {
                    mInsRecommendList.add((AppEntry) entry);
                }
            }
        }
    }

    private void initView() {
        mDisplayView.setActionLayout(R.layout.widget_shortcut_game_action);
        mDisplayView.setOnPerformListener(new ShortcutCommonDisplayView.PerformListener() {
            @Override
            public void onSpeedup() {
                GameFolderFragment.this.onSpeedup();
            }

            @Override
            public void onMoreGame() {
                GameFolderFragment.this.onMoreGame();
            }

            @Override
            public void onRefresh() {
                request();
            }
        });
        mSpeedupBadgeView = (BadgeView) mDisplayView.findViewById(R.id.badge);
    }

    private void init() {
        // The request queue must exist before request() below sends through it.
        if (NetworkRequest.getRequestQueue() == null) {
            NetworkRequest.init(getActivity().getApplicationContext());
        }
        mPagerAdapter = new GamePagerAdapter(mContext);
        mPagerAdapter.setMode(FLAG_GAME_SHORTCUT);
        mDisplayView.setLocalAdapter(mPagerAdapter);
        mGridAdapter = new GameRecommendAdapter(mContext, mDisplayView.getRcmdGridView());
        mDisplayView.setRcmdAdapter(mGridAdapter);
        // Status 0 is set before the request; the callbacks later set 1 for an empty result and 2
        // for an error.
        mDisplayView.setRcmdLoadingStatus(0);
        request();
        // When the loader reports onLoaded, the pager is refilled from the DAO; refreshLocalGame
        // below shows whatever the DAO holds now.
        LocalGameLoader loader = new LocalGameLoader(mContext, new LocalGameLoader.OnLoadListener() {
            @Override
            public void onLoaded() {
                mPagerAdapter.setLocalList(getPackageList());
            }
        }, false);
        loader.start();

        if (NetworkUtil.isWifiConnected(mContext)) {
            long lastRefreshTime = GameBoxPrefs.getLastTime(mContext);
            // 首次只记录时间，不立即更新
            if (-1 == lastRefreshTime) {
                GameBoxPrefs.updateTime(mContext);
            } else if (System.currentTimeMillis() > lastRefreshTime) {
                GameRecommendRefresher refresher = new GameRecommendRefresher();
                refresher.start();
                GameBoxPrefs.updateTime(mContext);
            }
        }

        refreshLocalGame();
        userGuideGameBox();
    }

    private void request() {
        // Final because the listener also passes the url to the uninstalled-apps report.
        final String url = AppConstants.baseUrl + "android/folder/game/recommend.html?iv=741";
        Class<GameRecommendResponse> respCls = GameRecommendResponse.class;
        NetworkRequest.get(url, respCls, new Response.Listener<GameRecommendResponse>() {
            @Override
            public void onResponse(GameRecommendResponse response) {
                // Callbacks can arrive after the activity is gone; returning early keeps views
                // untouched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A null response leaves the loading status unchanged.
                if (response != null) {
                    List<AppEntry> apps = response.apps;
                    if (apps != null && !apps.isEmpty()) {
                        // Fills mRecommendList and the adapters; refreshLocalGame then redraws the
                        // pager with any entries moved into the saved list.
                        removeInstalledApp(apps);
                        refreshLocalGame();
                        YybRequests.reportUninstalledApps(apps, url);
                        AppEntryReporter.report(apps, "game_shortcut");
                    } else {
                        mDisplayView.setRcmdLoadingStatus(1);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                mDisplayView.setRcmdLoadingStatus(2);
            }
        }, false);
    }

    private void removeInstalledApp(List<AppEntry> appList) {
        mRecommendList = new ArrayList<>();
        // The map serves only as a set of non-system package names; the value just marks presence.
        final String V = "value";
        List<PackageInfo> infoList = PackageInfoUtils.getInstalledPackages(mContext, mContext.getPackageManager(), 0);
        if (infoList != null && infoList.size() > 0) {
            Map<String, String> installedApp = new HashMap<>(infoList.size());
            for (PackageInfo info : infoList) {
                // System apps are left out of the set, so a recommended package that is
                // preinstalled as a system app stays in the list.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    installedApp.put(info.packageName, V);
                }
            }
            for (AppEntry entry : appList) {
                if (installedApp.get(entry.packagename) == null) {
                    mRecommendList.add(entry);
                }
            }
        } else {
            // With no package list at all, nothing is filtered out.
            mRecommendList.addAll(appList);
        }
        // Also moves some entries from mRecommendList into mInsRecommendList and saves that list.
        removeInstalledRecommend(mRecommendList);
        if (mRecommendList.isEmpty()) {
            mDisplayView.setRcmdLoadingStatus(1);
        } else {
            mPagerAdapter.setRecommendList(mInsRecommendList);
            mGridAdapter.setData(mRecommendList);
        }
    }

    /**
     * Receives the list to filter, mRecommendList when called from removeInstalledApp, and edits
     * it in place through iterators.
     */
    public void removeInstalledRecommend(List<AppEntry> recommends) {
        Set<String> insRecommendPkgNames = new HashSet<>();
        // Drops recommendations already held in the saved list, compared by getPname.
        if (!mInsRecommendList.isEmpty()) {
            for (AppEntry entry : mInsRecommendList) {
                insRecommendPkgNames.add(entry.getPname());
            }
            Iterator<AppEntry> it = recommends.iterator();
            while (it.hasNext()) {
                AppEntry entry = it.next();
                if (insRecommendPkgNames.contains(entry.getPname())) {
                    it.remove();
                }
            }
        }
        List<LocalApp> localApps = getPackageList();
        mLocalGameCount = localApps == null ? 0 : localApps.size();
        // Example: 1 local game and 1 saved entry give remaining 3 and needed 2, so up to two grid
        // entries move into the saved list. With 4 local games, needed is 0.
        if (mLocalGameCount <= 4) {
            // fill the local pager up to 4 items with recommendations
            int remaining = 4 - mLocalGameCount;
            int needed = mInsRecommendList.size() >= remaining ? 0 : remaining - mInsRecommendList.size();
            // not enough recommendations to fill the gap: add none
            if (mRecommendList.size() < needed) {
                needed = 0;
            }
            int count = 0;
            Iterator<AppEntry> it = recommends.iterator();
            // count grows only on a move, so skipped entries do not use up the quota; the loop
            // also ends when the list runs out.
            while (it.hasNext() && count < needed) {
                AppEntry entry = it.next();
                // skip entries with bid "1"
                if (TextUtils.equals("1", entry.bid)) {
                    continue;
                }
                DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownload(entry);
                // skip apps whose download status is 110
                if (task == null || task.status != 110) {
                    // it.remove removes the entry through the iterator during the walk, so a moved
                    // app leaves the grid.
                    mInsRecommendList.add(entry);
                    it.remove();
                    count++;
                }
            }
        }

        // Saved on every call, so prefs always match the in-memory list after filtering.
        saveRecommend();
    }

    private void saveRecommend() {
        // Example: entries with package names a and b and appids 7 and 9 give a|b and 7,9 once the
        // trailing separators are cut.
        StringBuilder pkgNames = new StringBuilder(), appids = new StringBuilder();
        for (AppEntry entry : mInsRecommendList) {
            pkgNames.append(entry.getPname()).append("|");
            appids.append(entry.appid).append(",");
        }
        if (pkgNames.length() > 0) {
            pkgNames.setLength(pkgNames.length() - 1);
        }
        // The show pingback fires only when the list has entries; an empty list still stores an
        // empty string.
        if (appids.length() > 0) {
            appids.setLength(appids.length() - 1);
            Map<String, String> params = new HashMap<>();
            params.put("apps", appids.toString());
            PingbackSender.send(GAME_INS_RECOMMEND_SHOW, params);
        }
        GameBoxPrefs.saveInsRecommend(mContext, pkgNames.toString());
    }

    private void refreshLocalGame() {
        List<LocalApp> localList = getPackageList();
        mLocalGameCount = 0;
        // The empty view shows only when there are no local games and no saved recommendations;
        // the count stays 0 in that case.
        if ((localList == null || localList.size() == 0) && mInsRecommendList.isEmpty()) {
            mDisplayView.setLocalEmptyVisibility(View.VISIBLE);
        } else {
            mLocalGameCount = localList == null ? 0 : localList.size();
            mDisplayView.setLocalEmptyVisibility(View.GONE);
        }
        mPagerAdapter.setLocalList(localList);

        Map<String, String> params = new HashMap<>();
        params.put("num", String.valueOf(mLocalGameCount));
        // Reports the local game count on every refresh, including refreshes triggered by package
        // events.
        PingbackSender.send("gamesc_gamei_num", params);
        mPagerAdapter.setRecommendList(mInsRecommendList);
    }

    private void userGuideGameBox() {
        // The badge stays hidden when speedup is disabled or the guide is already marked done.
        if (GameBoxSpeedup.isDisabled()) {
            return;
        }
        boolean isFirst = !GameBoxPrefs.isGuided(mContext);
        if (isFirst) {
            mSpeedupBadgeView.setVisibility(View.VISIBLE);
        }
    }

    private void onSpeedup() {
        if (mContext != null) {
            // One map is shared: the first send carries only from, and each button then adds type
            // to the same map before sending again.
            final Map<String, String> params = new HashMap<String, String>();
            final GameBoxDialog dialog = new GameBoxDialog(mContext, R.layout.guide_gamebox_dialog);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same 1024 value is passed to speedup and sent as from.
                    new GameBoxSpeedup(GameFolderFragment.this.getActivity()).speedup(1024);
                    params.put("type", "1");
                    params.put("from", String.valueOf(1024));
                    PingbackSender.send("gamesc_box_dialog_ok", params);
                    dialog.dismiss();
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    params.put("type", "0");
                    params.put("from", String.valueOf(1024));
                    PingbackSender.send("gamesc_box_dialog_cancle", params);
                    dialog.dismiss();
                }
            });
            params.put("from", String.valueOf(1024));
            PingbackSender.send("gamesc_box_dialog", params);
            dialog.show();
            // 标记游戏盒新手指引已使用
            GameBoxPrefs.markSpeedupShown(mContext);
            // Marked as soon as the dialog opens, not on a button press, so onRefreshSpeedUp can
            // hide the badge right away if isGuided now reports true.
            GameBoxPrefs.markGuideShown(mContext);
            onRefreshSpeedUp();
        }
        // Sent even when mContext is null and no dialog opens.
        PingbackSender.send("gamesc_speed_up");
    }

    private void onRefreshSpeedUp() {
        if (GameBoxPrefs.isGuided(mContext)) {
            if (mSpeedupBadgeView != null) {
                if (mSpeedupBadgeView.getVisibility() != View.GONE) {
                    mSpeedupBadgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onMoreGame() {
        Intent intent = new Intent(mContext, SliderTabPagerActivity.class);
        intent.putExtra("from_game_sc", 101);
        intent.putExtra("from", "Game_Shortcut");
        intent.putExtra("pingback_context_loc", "gamestcut");
        startActivity(intent);
        PingbackSender.send("game_shortcut_more");
    }

    /**
     * Removes every matching entry, not only the first, then updates the pager.
     */
    private void removeInsRecommend(String packageName) {
        Iterator<AppEntry> it = mInsRecommendList.iterator();
        while (it.hasNext()) {
            if (it.next().packagename.equals(packageName)) {
                it.remove();
            }
        }
        mPagerAdapter.setRecommendList(mInsRecommendList);
    }

    private List<LocalApp> getPackageList() {
        // Reads the whole table on each call; callers query it on every refresh rather than
        // caching it.
        return LocalAppDao.getInstance(mContext).getAll();
    }
}

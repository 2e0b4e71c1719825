/*
 * Shows the download task list with a list of recommended apps and native ads beneath it, and
 * carries out the bulk actions the list adapter triggers. On creation it starts a thumbnail decode
 * thread and requests the recommended list. Whether that request succeeds or fails, it then tries
 * to load ads into the same adapter. Download and package changes reach the list through mHandler,
 * where numeric message codes select the action. refreshCount keeps the visibility of the empty
 * placeholder, the list and the header line in step. The isDestroyed flag makes the handler drop
 * every message once onDestroy has run.
 */
package com.evrovan.androidtool.downloads.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfObject;
import com.bykv.vk.openvk.VfSlot;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.DownloadService;
import com.evrovan.androidtool.downloads.ImageDecodeThread;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.HotAppListDoc;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PercentController;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.HotAppAdapter;
import com.evrovan.androidtool.view.HotAppPage;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载列表fragment
 */
public class DownloadListFragment extends Fragment implements DownloadAdapter.DownloadActionListener {
    private DownloadAdapter mAdatper;
    private ImageView mNoItemInfo;
    private RecyclerView mList;
    private RecyclerView mRecyclerView;
    private ImageDecodeThread<String> mDecodeImgThread;
    private View mHeader;
    private View mHotLine;
    private HotAppAdapter mHotAppAdapter;
    /**
     * Incremented by handler message 3, decremented by message 4 and reset to zero by
     * clearSelected.
     */
    private int mSelectedCountNum = 0;

    private TTVfNative mTTVfNative;
    private static final String TAG = "DownloadListFragment";

    private long mPABtnClickedTime;
    /**
     * Seconds since the epoch of the last accepted bulk resume. onCreate seeds it with the
     * creation time, so startAll ignores clicks in the first second.
     */
    private long mSABtnClickedTime;

    /**
     * Alternates which toast startAll shows when every task is already started. It starts true, so
     * the first toast is the plain resume-all text.
     */
    private boolean mbAllResumeBtnToast;

    public static final int MSG_GET_HOT = 20;
    public static final int MSG_HOT_ERROR = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            handleHide(args);
        }
        mSABtnClickedTime = mPABtnClickedTime = new Date().getTime() / 1000;
        mbAllResumeBtnToast = true;
        // Thumbnail edge in pixels for 60 density units, e.g. density 2.0 gives 120.
        int size = (int) (getResources().getDisplayMetrics().density * 60.0F);
        mDecodeImgThread = new ImageDecodeThread<String>(mHandler, size);
        // Decoded bitmaps are passed to the download adapter keyed by their URL.
        mDecodeImgThread.setCallback(new ImageDecodeThread.ImageLoadCallback<String>() {
            @Override
            public void onImageDecoded(String url, Bitmap bmp) {
                mAdatper.setThumbnail(url, bmp);
            }
        });
        mDecodeImgThread.start();
        mDecodeImgThread.getLooper();
        // Runs in onCreate, before onCreateView, yet the response handler uses mHotAppAdapter and
        // mHeader, which onCreateView creates.
        requestAD();
    }

    /**
     * Fetches the recommended app list with type dp. Ads are requested only after this request
     * ends, from both the success and the error callback.
     */
    private void requestAD() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "dp");
        NetworkRequest.get("" + Utils.getHttpGetUrl(AppConstants.URL_HOT_APPS, params),
                HotAppListDoc.class, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        onHotAppLoaded((HotAppListDoc) response);
                    }

                    /**
                     * process HotAppDoc from server
                     */
                    public void onHotAppLoaded(HotAppListDoc doc) {
                        // Every level of the document is null-checked. A missing or empty list
                        // skips the header and reporting but still reaches loadTTAd.
                        if (doc != null && doc.list != null && doc.list.apps != null && doc.list.apps.size() > 0) {
                            HotAppPage hotAppPage = new HotAppPage(doc.list, "dp", 8);
                            if (hotAppPage.firstPageApps.size() > 0) {
                                // The header holding the more button and the hot line is attached
                                // only when the first page has apps.
                                mHotAppAdapter.setHeaderView2(mHeader);

                                mHotAppAdapter.setPage(hotAppPage);
                                mHotAppAdapter.addApps(hotAppPage.firstPageApps);
                                // The same first-page apps are reported twice: to the
                                // uninstalled-apps report, and, copied into a fresh list, as shown
                                // apps under the page key.
                                YybRequests.reportUninstalledApps(hotAppPage.firstPageApps, AppConstants.URL_HOT_APPS);

                                ArrayList<AppEntry> entries = new ArrayList<>();
                                entries.addAll(hotAppPage.firstPageApps);
                                PercentController.reportShownApps(entries, hotAppPage.getPageKey());
                            }
                        }
                        loadTTAd();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadTTAd();
            }
        },false);
    }

    private void loadTTAd() {
        // The callback can arrive after the fragment is detached, when there is no context to
        // build the ad client from.
        if (getContext() == null) {
            return;
        }
        AdConfig config = AdConfigManager.getInstance().getAdConfig("download_list");
        // The download_list slot needs status "1" and at least one priority entry of "1" before
        // any ad request is made.
        if (!"1".equals(config.status)) {
            Log.d(TAG, "广告位关闭");
            return;
        }

        Log.d(TAG, "loadTTAd() called");

        if (!checkTT(config.priority)) {
            Log.d(TAG, "不存在TT配置");
            return;
        }
        mTTVfNative = TTAdSdkManager.getAdManager().createVfNative(getContext().getApplicationContext());
        // Asks for three ads with 300x300 images and deep link support.
        VfSlot vfSlot = new VfSlot.Builder().setCodeId("YOUR_TT_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(300, 300)
                .setAdCount(3)
                .build();
        mTTVfNative.loadVfList(vfSlot, new TTVfNative.VfListListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "onError() called with: i = [" + i + "], s = [" + s + "]");
            }

            @Override
            public void onVfListLoad(List<TTVfObject> list) {
                if (list == null || list.isEmpty()) {
                    Log.d(TAG, "on FeedAdLoaded: ad is null!");
                    return;
                }
                Log.d(TAG, "onVfListLoad() called with: ads = [" + list.size() + "]");
                // Loaded ads go into the same adapter as the recommended apps.
                mHotAppAdapter.addAds(list);

                AdReporter.responseTt("DownloadListFragment");
                // Each title is followed by a semicolon, so titles A and B give "A;B;".
                StringBuilder ttSb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    ttSb.append(list.get(i).getTitle());
                    ttSb.append(";");
                }
                Map<String, String> params = new HashMap<>();
                params.put("page", "DownloadListFragment");
                params.put("type", "TT");
                params.put("count",String.valueOf(list.size()));
                params.put("names", ttSb.toString());
                PingbackSender.sendWithParams("ad_response_count", params);
            }
        });

        // The request is reported right after loadVfList is called, not when the listener fires.
        AdReporter.requestTt("DownloadListFragment");
    }

    /**
     * Returns true when any entry equals "1"; a null or empty array gives false.
     */
    private boolean checkTT(String[] priority) {
        if (priority != null && priority.length > 0) {
            for (int i = 0; i < priority.length; i++) {
                if ("1".equals(priority[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Pending messages 5 to 8 are removed, and isDestroyed makes the handler ignore anything
        // still queued or sent later.
        EventBus.getDefault().unregister(this);
        mAdatper.release();
        mDecodeImgThread.quit();
        mHandler.removeMessages(5);
        mHandler.removeMessages(7);
        mHandler.removeMessages(6);
        mHandler.removeMessages(8);
        isDestroyed = true;
        // Shown recommended items are reported as the fragment goes away.
        mHotAppAdapter.reportShown();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending decode work is cleared with the view, while the thread itself runs until
        // onDestroy quits it.
        mDecodeImgThread.clearTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_download, null);
        mList = (RecyclerView) v.findViewById(R.id.download_list);
        mNoItemInfo = (ImageView) v.findViewById(R.id.download_noitem_info);
        mNoItemInfo.setClickable(false);
        // The adapter is given mHandler and the decode thread, so it can drive the message codes
        // handled below and thumbnail decoding.
        mAdatper = new DownloadAdapter(getActivity(), mHandler, mDecodeImgThread, this);
        mList.setLayoutManager(new LinearLayoutManager(MobileTools.getInstance()));
        mList.setAdapter(mAdatper);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHotAppAdapter = new HotAppAdapter(getActivity(), "DownloadListFragment");

        mRecyclerView.setAdapter(mHotAppAdapter);
        // mHotLine lives inside this header, and refreshCount toggles it together with the
        // download list.
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_hotapp_head, null);
        mHotLine = mHeader.findViewById(R.id.hot_line);
        mHeader.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("page", "dp");
                PingbackSender.sendWithParams("hot_app_list_more", map);
                // Opening the market home page also finishes the hosting activity.
                MobileTools.backToMarketHomePage("DownloadActivity");
                getActivity().finish();
            }
        });
        // Runs after mNoItemInfo, mList and mHotLine are assigned, since refreshCount touches all
        // three.
        refreshCount();
        return v;
    }

    /**
     * Scans every task with status 110 whose type is the APK MIME type. Tasks whose package status
     * is 100 are skipped, and tasks SetupHelper can install are left to it. The rest are
     * downloaded again.
     */
    private void install() {
        try {
            List<DownloadManager.DownloadTask> list = DownloadManager.getInstance().queryAll();
            boolean flag = true;
            for (DownloadManager.DownloadTask task : list) {
                if ((task.status == 110) && "application/vnd.android.package-archive".equalsIgnoreCase(task.entry.getType())) {
                    AppEntry entry = (AppEntry) task.entry;
                    if (100 == LocalPackageManager.getInstance().queryPackageStatus(entry))
                        continue;
                    if (SetupHelper.getInstance().tryInstall(entry, task.filePath, true))
                        continue;
                    // flag limits the lost-package toast to one per scan, even when several tasks
                    // are downloaded again.
                    if (flag) {
                        Utils.showToast(getActivity(), "安装包丢失开始重新下载");
                        flag = false;
                    }
                    DownloadManager.getInstance().reDownload(entry, null);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdatper != null) {
            mAdatper.reload();
        }
        refreshCount();
    }

    /**
     * Argument flags hide all completed and all failed downloads before the list is built. Either
     * flag may be absent and then defaults to false.
     */
    private void handleHide(Bundle args) {
        boolean hideCompleted = args.getBoolean("download_finished_keys", false);
        boolean hideError = args.getBoolean("download_finished_error_keys", false);
        if (hideCompleted) {
            DownloadManager.getInstance().hideAllCompleted();
        }
        if (hideError) {
            DownloadManager.getInstance().hideAllError();
        }
    }

    /**
     * The single item currently marked, or null when none is.
     */
    private DownloadAdapter.DownloadItem mCurShownItem;
    private boolean isDestroyed = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed) {
                return;
            }
            // Codes 5 to 8 change the list contents and recount. Codes 9, 10 and 13 to 15 only
            // refresh rows. Codes 3 and 4 adjust the selection count, 11 toggles the marked item
            // and 12 only recounts.
            switch (msg.what) {
                case 5:
                    DownloadAdapter.DownloadItem item = (DownloadAdapter.DownloadItem) msg.obj;
                    mAdatper.removeItem(item);
                    refreshCount();
                    break;
                case 6:
                    // Codes 6 and 8 carry a package name in obj: 6 removes that package from the
                    // list and 8 restores it.
                    if (mAdatper != null) {
                        String pkg = (String) msg.obj;
                        mAdatper.removePackage(pkg);
                    }
                    refreshCount();
                    break;
                case 7:
                    refreshCount();
                    mAdatper.refresh();
                    break;
                case 8:
                    if (mAdatper != null) {
                        String pkg = (String) msg.obj;
                        mAdatper.restorePackage(pkg);
                    }
                    refreshCount();
                    break;
                case 9:
                case 10:
                case 13:
                case 14:
                case 15:
                    mAdatper.refresh();
                    break;
                case 3:
                    mSelectedCountNum++;
                    break;
                case 4:
                    mSelectedCountNum--;
                    break;
                case 11:
                    if (msg.obj instanceof DownloadAdapter.DownloadItem) {
                        DownloadAdapter.DownloadItem nouseItem = (DownloadAdapter.DownloadItem) msg.obj;
                        if (nouseItem != null) {
                            handlerShownItem(nouseItem);
                        }
                    }
                    break;
                case 12:
                    refreshCount();
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the single marked item. With A marked, choosing B unmarks A and marks B. Choosing B
     * again unmarks it and leaves nothing marked.
     */
    private void handlerShownItem(DownloadAdapter.DownloadItem item) {
        if (mCurShownItem != null) {
            mCurShownItem.marked = false;
        }
        if (item != mCurShownItem) {
            item.marked = true;
            mCurShownItem = item;
        } else {
            mCurShownItem = null;
        }
        mAdatper.refresh();
    }

    private void pauseAllItems() {
        mAdatper.pauseAll();
    }

    private void resumeAllItems() {
        mAdatper.resumeAll();
    }

    /**
     * Deletes every task, not just the user's selection, because all rows are checked first.
     * DownloadService is then started, and the count and selection are reset.
     */
    private void deleteAllSelected() {
        mAdatper.checkAll();
        mAdatper.deleteChecked();
        getActivity().startService(new Intent(getActivity(), DownloadService.class));
        refreshCount();
        clearSelected();
    }

    /**
     * True unless some task has status 103 or 104; with no tasks it returns true.
     */
    private boolean IsAllStarted() {
        for (DownloadManager.DownloadTask task : DownloadManager.getInstance().queryAll()) {
            if (task.status == 103 || task.status == 104) {
                return false;
            }
        }
        return true;
    }

    /**
     * True unless some task has status 101 or 102; with no tasks it returns true.
     */
    private boolean IsAllPaused() {
        for (DownloadManager.DownloadTask task : DownloadManager.getInstance().queryAll()) {
            if (task.status == 101 || task.status == 102) {
                return false;
            }
        }
        return true;
    }

    private void clearSelected() {
        mSelectedCountNum = 0;
        mAdatper.uncheckAll();
    }

    /**
     * The non-empty branch only switches views when the placeholder is showing. A list that
     * becomes non-empty after being empty reappears, and otherwise the current visibility is left
     * alone.
     */
    private void refreshCount() {
        if (mAdatper.getItemCount() == 0) {
            mNoItemInfo.setVisibility(View.VISIBLE);
            mHotLine.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
        } else {
            if (mNoItemInfo.getVisibility() == View.VISIBLE) {
                mNoItemInfo.setVisibility(View.GONE);
                mHotLine.setVisibility(View.VISIBLE);
                mList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Package events go through mHandler, so they obey isDestroyed and are removed in onDestroy.
     * An added package is removed from the list with code 6, and a removed package is restored
     * with code 8.
     */
    public void onEventMainThread(PackageAddEvent event) {
        Message msg = mHandler.obtainMessage(6);
        msg.obj = event.packageName;
        msg.sendToTarget();
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        Message msg = mHandler.obtainMessage(8);
        msg.obj = event.packageName;
        msg.sendToTarget();
    }

    /**
     * A new download reloads the adapter directly. The null check covers events delivered after
     * registration in onCreate but before onCreateView.
     */
    public void onEventMainThread(NewDownloadEvent event) {
        if (mAdatper != null) {
            mAdatper.reload();
            refreshCount();
        }
    }

    @Override
    public void oneKeyInstall() {
        // The install scan is posted to the main handler, so it runs after the current event,
        // while the click pingback is sent at once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                install();
                mAdatper.refresh();
            }
        });
        PingbackSender.send("one_key_inst_click");
    }

    @Override
    public void startAll() {
        // Clicks within one second of the last accepted resume are ignored. With the last at 1000
        // s, a click at 1001 s returns and one at 1002 s proceeds.
        long currenttime_s = new Date().getTime() / 1000;
        if ((currenttime_s - mSABtnClickedTime) <= 1) {
            return;
        }
        PingbackSender.send("all_start_click");
        // If some task has status 103 or 104, all are resumed and the click time is recorded.
        // Otherwise only a toast appears and the time is not updated.
        if (!IsAllStarted()) {
            resumeAllItems();
            mSABtnClickedTime = currenttime_s;
        } else {
            // The second toast puts the maximum count between the head and tail strings, e.g. a
            // maximum of 3 gives head, 3, tail.
            int wifi_maxdownloadcount = SettingManager.getMaxDownloadNumber(MobileTools.getInstance());
            CharSequence pasttext = mbAllResumeBtnToast ?
                    getString(R.string.download_optbtn_resumeall)
                    :
                    (getString(R.string.download_optbtn_resumeall1_h) + wifi_maxdownloadcount + getString(R.string.download_optbtn_resumeall1_t));
            mbAllResumeBtnToast = !mbAllResumeBtnToast;
            Utils.showToast(getActivity(), pasttext.toString(), Toast.LENGTH_SHORT);
        }
    }

}

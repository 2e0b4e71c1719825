/*
 * Shows a bottom dialog listing apps that are not installed so the user can install a selection in
 * one step. newInstance stores the two lists and a dismiss listener; onCreateDialog inflates the
 * layout and init sets the layout manager and click handlers, then each onSafeResume rebuilds the
 * adapter, reports which apps are already installed and updates the install button. The selection
 * itself lives in the shared OneKeyManager instance, which the install button, the confirm dialog
 * and downloadAll all read. Visible rows are reported when scrolling stops, and EventBus events
 * received between onSafeCreate and onSafeDestroy refresh the list or the button state.
 */
package com.evrovan.androidtool.onekey;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SafeDialogFragment;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.event.OneKeyDismissEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.event.UnSelectAllEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.self.ConfirmDialog;
import com.evrovan.androidtool.self.DialogEntry;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneKeyDialogFragment extends SafeDialogFragment {
    private OneKeyAdapter mAdapter;
    ArrayList<AppEntry> mInstalledList;
    /**
     * Set only through setData, and must be non-empty before onCreateDialog runs, or init returns
     * early and no layout manager or click handlers are set.
     */
    ArrayList<AppEntry> mUninstalledList;
    private ConfirmDialog mDialog;
    private OneKeyManager mOneKeyManager;
    private TextView mInstallView;
    private TextView mTitleView;
    private View mWifi;
    private View mMain;
    private View mCloseView;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView mainTitle;
    private DismissListener mDismissListener;
    /**
     * Indexes into mUninstalledList that were visible at the last report; each report replaces
     * them with the current range.
     */
    private List<Integer> visibleList = new ArrayList<>();
    /**
     * 0=网格布局，1=列表布局
     */
    private int mode = 1;

    public static OneKeyDialogFragment newInstance(ArrayList<AppEntry> installedList, ArrayList<AppEntry> uninstalledList, DismissListener listener) {
        OneKeyDialogFragment fragment = new OneKeyDialogFragment();
        // Data and listener are kept in fields, not fragment arguments, so a fragment recreated by
        // the system has null lists and init and refreshData then do nothing.
        fragment.setData(installedList, uninstalledList);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(DismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void onSafeDismiss(DialogInterface dialog) {
        super.onSafeDismiss(dialog);
        // Clears the shared showing flag before the listener runs and the dismiss event is posted.
        OneKeyManager.isShowing = false;
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        EventBus.getDefault().post(new OneKeyDismissEvent(false));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void setData(ArrayList<AppEntry> installedList, ArrayList<AppEntry> uninstalledList) {
        mInstalledList = installedList;
        mUninstalledList = uninstalledList;
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Paired with unregister in onSafeDestroy; the onEventMainThread methods receive events
        // only in between, on the main thread.
        EventBus.getDefault().register(this);
        HashMap<String, String> map = new HashMap<>();
        // Type 1 marks the dialog being opened; downloadAll sends the same event with type 3.
        map.put("type", "1");
        map.put("is_first", OneKeyManager.getInstance().isFirst + "");
        PingbackSender.send("fast_install_click", map);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PackageAddEvent event) {
        if (mAdapter != null) {
            // The adapter is still null when the list was empty, as refreshData returns before
            // creating it.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(PackageRemoveEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UnSelectAllEvent event) {
        if (mInstallView != null) {
            // The install button is enabled only while at least one app is selected; refreshData
            // applies the same rule.
            if (OneKeyManager.getInstance().selectedApps.size()==0) {
                mInstallView.setEnabled(false);
            } else {
                mInstallView.setEnabled(true);
            }
        }

    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset to list mode before init reads it.
        mode = 1;
        mOneKeyManager = OneKeyManager.getInstance();
        mMain = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_onekeyinstall,null);
        mTitleView = (TextView) mMain.findViewById(R.id.title);
        mainTitle = (TextView) mMain.findViewById(R.id.mainTitle);
        mRecyclerView = (RecyclerView) mMain.findViewById(R.id.recycler_view);
        mInstallView = (TextView) mMain.findViewById(R.id.install);
        mWifi = mMain.findViewById(R.id.wifi);
        mCloseView = mMain.findViewById(R.id.iv_close);
        init();

        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.setContentView(mMain);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.dimAmount = 0.7f;
        dialog.getWindow().setWindowAnimations(0);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every scroll state change is passed on; reportCurrentItems ignores all but the
                // idle state.
                reportCurrentItems(recyclerView, newState);
            }
        });
        return dialog;
    }

    /**
     * 上报Recycler当前item信息
     *
     * @param recyclerView
     */
    private void reportCurrentItems(RecyclerView recyclerView) {
        // State 0 is the idle scroll state, so this overload always goes on to report.
        reportCurrentItems(recyclerView, 0);
    }

    /**
     * 上报Recycler当前item信息
     *
     * @param recyclerView
     * @param newState     滚动状态，仅为0（静止）时上报
     *
     */
    private void reportCurrentItems(RecyclerView recyclerView, int newState) {
        if (newState != 0) {
            // 滑动中不上报
            return;
        }
        LinearLayoutManager layoutManager;
        final RecyclerView.LayoutManager oldLayoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so both of init's layouts pass; any other
        // layout manager skips the report.
        if (oldLayoutManager instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) oldLayoutManager;
        } else {
            return;
        }
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when no row is visible, and
        // nothing is reported then.
        if (firstVisibleItem >= 0) {
            int realFirst = firstVisibleItem;
            int realLast = lastVisibleItem;
            // 存在header
            if (mAdapter.getHeader() != null) {
                realFirst -= 1;
                realLast -= 1;
            }
            // Example with a header and adapter rows 0 to 5 visible: first becomes -1 and is
            // clamped to 0, last becomes 4, giving indexes 0 to 4. Only the first index is
            // clamped.
            realFirst = realFirst <= 0 ? 0 : realFirst;
            if (mUninstalledList != null) {
                final List<Integer> curVisibleList = new ArrayList<Integer>();
                for (int i = realFirst; i <= realLast; i++) {
                    curVisibleList.add(i);
                }
                // Compares the previous and current index lists; only the indexes diff returns are
                // reported, and visibleList then takes the current range for the next comparison.
                List<Integer> invisibleList =
                        AppEntryReporter.diff(visibleList, curVisibleList);
                visibleList.clear();
                visibleList.addAll(curVisibleList);

                List<AppEntryReporter.VisibleItem> visibleItems = new ArrayList<>();
                for (int index : invisibleList) {
                    // Each index is looked up in mUninstalledList, the same list handed to the
                    // adapter in refreshData.
                    AppEntry entry = mUninstalledList.get(index);
                    AppEntryReporter.VisibleItem item = new AppEntryReporter.VisibleItem(index, entry);
                    visibleItems.add(item);
                }
                AppEntryReporter.report(visibleItems, "fast_install");
            }
        }
    }

    private void refreshData() {
        if (mUninstalledList == null || mUninstalledList.isEmpty()) {
            return;
        }

        int spacing;
        if (NetworkUtil.isWifiConnected(getActivity())) {
            mWifi.setVisibility(View.VISIBLE);
            // The gap above the install button is 10 dp when the Wi-Fi view is shown and 15 dp
            // when it is hidden; at a density of 2.0 that is 20 or 30 pixels.
            spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        } else {
            mWifi.setVisibility(View.GONE);
            spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mInstallView.getLayoutParams();
        // Layout params are set again only when the margin differs, since refreshData runs on
        // every resume.
        if (layoutParams.topMargin != spacing) {
            layoutParams.topMargin = spacing;
            mInstallView.setLayoutParams(layoutParams);
        }
        mainTitle.setText(ServerConfig.getOnkeyMainTitle(getContext()));
        mTitleView.setText(OneKeyManager.getInstance().getTitle());
        // A new adapter replaces any previous one on every resume.
        mAdapter = new OneKeyAdapter(getActivity(), mUninstalledList, mode);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItems(mUninstalledList);
        // Posted 200 ms later so the rows of the new adapter have a chance to be laid out before
        // visible positions are read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportCurrentItems(mRecyclerView);
            }
        }, 200);
        mOneKeyManager = OneKeyManager.getInstance();
        int installed = 0;
        StringBuilder builder = new StringBuilder();
        if (mInstalledList != null) {
            for (AppEntry entry : mInstalledList) {
                try {
                    // getApplicationIcon throws NameNotFoundException when the package is not
                    // installed, so only installed packages are counted; the icon itself is
                    // unused.
                    MobileTools.getInstance().getPackageManager()
                            .getApplicationIcon(entry.packagename);
                    // Builds a comma-separated list: for entries a, b and c with c not installed
                    // the result is "a,b" and installed is 2.
                    if (installed == 0) {
                        builder.append(entry.packagename);
                    } else {
                        builder.append(",");
                        builder.append(entry.packagename);
                    }
                    installed++;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("installednum", Integer.toString(installed));
        resultMap.put("list", builder.toString());
        PingbackSender.send("onekey_installed_app", resultMap);

        if (OneKeyManager.getInstance().selectedApps.size()==0) {
            mInstallView.setEnabled(false);
        } else {
            mInstallView.setEnabled(true);
        }

    }

    private void init() {
        if (mUninstalledList == null || mUninstalledList.isEmpty()) {
            return;
        }
        if (mode == 0) {
            // Mode 0 gives a three-column grid, any other mode a vertical list.
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed lets the close tap work even after the
                // activity's state has been saved.
                dismissAllowingStateLoss();
            }
        });
        mInstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Wi-Fi the download starts at once; otherwise the user confirms first through
                // showDialog.
                if (NetworkUtil.isWifiConnected(getActivity())) {
                    downloadAll();
                    dismissAllowingStateLoss();
                } else {
                    showDialog();
                }
            }
        });
    }

    private void showDialog() {
        // getResources needs the fragment to be attached, so nothing is shown once it has been
        // detached.
        if (!isAdded()) {
            return;
        }
        // The dialog is built once and then reused on later calls; its texts are set on each call,
        // as the selection may have changed.
        DialogEntry entry = new DialogEntry();
        entry.title = getResources().getString(R.string.dialog_notice);
        // The message is formatted with the number of selected apps.
        entry.message = String.format(MobileTools.getInstance().getString(R.string.is_all_download), mOneKeyManager.selectedApps.size());
        entry.downloadtext = getResources().getString(R.string.comfirm);
        entry.canceltext = getResources().getString(R.string.cancel);
        if (mDialog == null) {
            mDialog = new ConfirmDialog(getActivity());
            mDialog.setDownloadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadAll();
                    // Confirming downloads the selection and closes this fragment too, not only
                    // the confirm dialog.
                    dismissAllowingStateLoss();
                }
            });
            mDialog.setCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
        }
        mDialog.setEntry(entry);
        mDialog.show();
    }


    public Drawable getIcon(String packagename) {
        // Falls back to the placeholder drawable when the package is not installed.
        Drawable icon = MobileTools.getInstance().getResources().getDrawable(
                R.drawable.app_placeholder);
        try {
            icon = MobileTools.getInstance().getPackageManager().getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return icon;
    }

    private void downloadAll() {
        // The flag is set before the empty check, so it is true even when nothing gets queued.
        mOneKeyManager.isDownloading = true;
        if (mOneKeyManager.selectedApps.size() == 0) {
            return;
        }
        if (OneKeyManager.getInstance().isFirst) {
            ClassicPingback.report("new_onekey_install_list", 90);
        } else {
            ClassicPingback.report("new_onekey_install_list_second", 90);
        }
        for (AppEntry entry : mOneKeyManager.selectedApps) {
            // Entries with any non-empty bid are tagged with the bidding-ad page, the rest with
            // the plain page.
            if (!TextUtils.isEmpty(entry.bid)) {
                entry.curPage = "fast_install.biddingad";
            } else {
                entry.curPage = "fast_install";
            }
            DownloadManager.getInstance().add(entry, null);
        }
        ClassicPingback.report(90);
        Utils.showToast(MobileTools.getInstance(), "正在安装……", Toast.LENGTH_SHORT);
        HashMap<String, String> map = new HashMap<>();
        StringBuffer appidsb = new StringBuffer();
        StringBuffer appidsbBid = new StringBuffer();
        for (AppEntry entry : mOneKeyManager.selectedApps) {
            // Only entries whose status query returns 103 are added to the appids list; those
            // whose bid is exactly "1" also go into the bid list.
            if (LocalPackageManager.getInstance().queryPackageStatus(entry) == 103) {
                appidsb.append(entry.appid);
                appidsb.append(",");
                if (TextUtils.equals("1", entry.bid)) {
                    appidsbBid.append(entry.appid);
                    appidsbBid.append(",");
                }
            }
        }
        // Drops the trailing comma, so app ids 11 and 12 give "11,12".
        if (appidsb.length() > 0) appidsb.deleteCharAt(appidsb.length() - 1);
        map.put("type", "3");
        map.put("appids", appidsb.toString());
        map.put("is_first", OneKeyManager.getInstance().isFirst + "");
        PingbackSender.send("fast_install_click", map);
        // The second event is sent only when at least one listed entry had bid "1"; its appids
        // keep the trailing comma.
        if (!TextUtils.isEmpty(appidsbBid)) {
            Map<String, String> extra = new HashMap<>();
            extra.put("page", "onekeyinstall");
            extra.put("appids", appidsbBid.toString());
            extra.put("bid", "1");
            PingbackSender.send("download_button_click", extra);
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Rebuilding on every resume refreshes the Wi-Fi hint, titles and install button after
        // returning from another screen.
        refreshData();
    }

    public static interface DismissListener {
        public void onDismiss();
    }
}

package com.evrovan.androidtool.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.home.branch.sublist.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.LocalPackageInfo;
import com.evrovan.androidtool.notification.internal.NotificationResponse;
import com.evrovan.androidtool.notification.internal.UpdateNotifyRequest;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.RequestUrlTable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps that have a newer version. The list is fetched once per main-screen session and
 * kept until reset().
 */
public class UpdateAppFragment extends BaseFragment {

    private static final String CUR_PAGE = "update";

    /**
     * An app shown among the updates as a recommendation rather than as an installed app.
     */
    public static class RecommendAppEntry extends AppEntry {
        private static final long serialVersionUID = 1L;
    }

    private static List<AppEntry> sUpdateList;

    /**
     * Drops the kept list, so the next page open asks the server again.
     */
    public static synchronized void reset() {
        sUpdateList = null;
    }

    private static synchronized List<AppEntry> getUpdateList() {
        return sUpdateList;
    }

    private static synchronized void setUpdateList(List<AppEntry> list) {
        sUpdateList = list;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AppListAdapter mAdapter;
    private TextView mEmptyView;
    private View mProgress;
    private boolean mLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_simple_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mProgress = view.findViewById(R.id.loading_progress);
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        // One header row: AppListAdapter takes one off the clicked position for it.
        listView.addHeaderView(header, null, false);
        Bundle args = getArguments();
        mAdapter = new AppListAdapter(getActivity(), listView, CUR_PAGE, args != null ? args.getString("refer_page") : null);
        listView.setAdapter(mAdapter);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        List<AppEntry> cached = getUpdateList();
        if (cached != null) {
            show(cached);
        } else {
            load();
        }
        return view;
    }

    private void load() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mEmptyView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Scanning the installed packages is slow, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalPackageInfo> packages = LocalPackageManager.getInstance().refreshAllPackage();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest(packages);
                    }
                });
            }
        }).start();
    }

    private void sendRequest(ArrayList<LocalPackageInfo> packages) {
        UpdateNotifyRequest request = new UpdateNotifyRequest(RequestUrlTable.URL_UPDATE_NOTIFY, Request.Method.POST,
                new Response.Listener<NotificationResponse>() {
                    @Override
                    public void onResponse(NotificationResponse response) {
                        mLoading = false;
                        List<AppEntry> list = toEntries(response);
                        setUpdateList(list);
                        show(list);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoading = false;
                        if (mAdapter != null) {
                            mProgress.setVisibility(View.GONE);
                            mEmptyView.setText("加载失败，点击重试");
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, packages, false, true);
        NetworkRequest.getRequestQueue().add(request);
    }

    /**
     * The answer's apps carry the same keys as AppEntry, so they are read through Gson. Apps no
     * longer installed are left out.
     */
    private static List<AppEntry> toEntries(NotificationResponse response) {
        List<AppEntry> result = new ArrayList<AppEntry>();
        if (response == null || response.apps == null) {
            return result;
        }
        Gson gson = new Gson();
        List<AppEntry> apps = gson.fromJson(gson.toJsonTree(response.apps), new TypeToken<List<AppEntry>>() {
        }.getType());
        if (apps != null) {
            for (AppEntry entry : apps) {
                if (entry != null && LocalPackageManager.getInstance().isInstalled(entry.packagename)) {
                    entry.curPage = CUR_PAGE;
                    result.add(entry);
                }
            }
        }
        return result;
    }

    private void show(List<AppEntry> list) {
        if (mAdapter == null) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        if (list.isEmpty()) {
            mEmptyView.setText("所有应用都是最新版本");
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.setData(list);
        Bundle args = getArguments();
        // From the update notification of a recent app: that app's update starts, once.
        if (args != null && "recent".equals(args.getString("type")) && !TextUtils.isEmpty(args.getString("startDownload"))) {
            args.remove("startDownload");
            for (AppEntry entry : list) {
                if (TextUtils.equals(entry.appid, args.getString("app_id"))) {
                    DownloadManager.getInstance().add(entry, null);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter = null;
    }
}

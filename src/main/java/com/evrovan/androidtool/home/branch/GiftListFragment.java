package com.evrovan.androidtool.home.branch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.fragment.BaseFragment;
import com.evrovan.androidtool.home.branch.sublist.AppListAdapter;
import com.evrovan.androidtool.shortcut.GiftWareRequset;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Apps that come with gift packages. Arguments: "gift_type" (0 for all), "from",
 * "is_from_home".
 */
public class GiftListFragment extends BaseFragment {

    private ListView mListView;
    private TextView mEmptyView;
    private View mProgress;
    private AppListAdapter mAdapter;
    private int mGiftType;
    private String mFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mGiftType = args != null ? args.getInt("gift_type", 0) : 0;
        mFrom = args != null ? args.getString("from") : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_simple_list, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mProgress = view.findViewById(R.id.loading_progress);
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        // One header row: AppListAdapter takes one off the clicked position for it.
        mListView.addHeaderView(header, null, false);
        mAdapter = new AppListAdapter(getActivity(), mListView, "gift_list", mFrom);
        mListView.setAdapter(mAdapter);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        request();
        return view;
    }

    private void request() {
        if (getActivity() == null) {
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        GiftWareRequset tokens = GiftWareRequset.getInstance(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        if (mGiftType > 0) {
            params.put("type", String.valueOf(mGiftType));
        }
        params.put("etoken", tokens.getAndroidIdToken());
        params.put("mtoken", tokens.getMacToken());
        params.put("token", tokens.getToken());
        NetworkRequest.get("" + Utils.getHttpGetUrl(AppConstants.GIFT_URL, params), GiftAppList.class,
                new Response.Listener<GiftAppList>() {
                    @Override
                    public void onResponse(GiftAppList response) {
                        if (mAdapter == null || getActivity() == null) {
                            return;
                        }
                        mProgress.setVisibility(View.GONE);
                        if (response == null || response.isEmpty()) {
                            showError("暂时没有礼包");
                        } else {
                            mAdapter.setData(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mAdapter != null && getActivity() != null) {
                            mProgress.setVisibility(View.GONE);
                            showError("加载失败，点击重试");
                        }
                    }
                }, false);
    }

    private void showError(String text) {
        mEmptyView.setText(text);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter = null;
    }
}

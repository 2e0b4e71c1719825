package com.evrovan.androidtool.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.CategoryCellView;
import com.evrovan.androidtool.home.ClickToTopListener;
import com.evrovan.androidtool.model.CateGroup;
import com.evrovan.androidtool.model.CateListResponse;
import com.evrovan.androidtool.model.TagDetailEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the category tab: the app categories (page 0) or the game categories (page 1), each
 * category a row of its tags.
 */
public class CategoryPageView extends FrameLayout implements ClickToTopListener {

    private final ObservableListView mListView;
    private final List<TagDetailEntry> mItems = new ArrayList<>();
    private final int mCategoryId;
    private final String mCurPage;

    public CategoryPageView(Context context, Fragment parentFragment, String curPage, int position) {
        super(context);
        mCurPage = curPage;
        mCategoryId = position == 0 ? CategoryFragment.CATEGORY_APP : CategoryFragment.CATEGORY_GAME;
        mListView = new ObservableListView(context);
        mListView.setId(R.id.scrollable_view);
        mListView.setAdapter(mAdapter);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        load();
    }

    private void load() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(mCategoryId));
        NetworkRequest.get(Utils.getHttpGetUrl(AppConstants.URL_CATEGORY_LIST, params), CateListResponse.class,
                new Response.Listener<CateListResponse>() {
                    @Override
                    public void onResponse(CateListResponse response) {
                        CateGroup group = null;
                        if (response != null && response.tagList != null) {
                            group = mCategoryId == CategoryFragment.CATEGORY_GAME ? response.tagList.game : response.tagList.app;
                        }
                        mItems.clear();
                        if (group != null && group.list != null) {
                            mItems.addAll(group.list);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    public void clickToTop() {
        mListView.setSelection(0);
    }

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell appends its views on every bind, so each row gets a new cell.
            CategoryCellView cell = new CategoryCellView(getContext(), mCurPage);
            cell.bind(mItems.get(position), mCategoryId);
            return cell;
        }
    };
}

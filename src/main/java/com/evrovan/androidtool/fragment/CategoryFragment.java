/*
 * Shows a category list in a RecyclerView beside a container of child fragments, one for each
 * picked category, and reports page views and clicks as pingbacks. When the view is created, the
 * fragment binds a ViewModel's category LiveData to the list adapter. It then puts a full-size
 * loading view over the content and asks the ViewModel to load categories for the type read from
 * its arguments. Selecting a list entry hides every other child fragment, then shows the cached
 * child for that entry's key or creates, adds and caches a new one. mCurPage is set in
 * onSafeCreate and read by every click pingback.
 */
package com.evrovan.androidtool.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.category.EditorChoiceListFragment;
import com.evrovan.androidtool.category.SubCategoryFragment;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.fragment.viewmodel.CategoryViewModel;
import com.evrovan.androidtool.model.TagDetailEntry;
import com.evrovan.androidtool.model.TagEntry;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述:     分类页根页面
 */
public class CategoryFragment extends SafeBaseFragment implements LoadingView.ReloadDataListener {

    /**
     * Argument keys: the first three go into the bundle of each SubCategoryFragment built in
     * switchFragment, while CATEGORY_TYPE is read from this fragment's own arguments.
     */
    public static final String KEY_TAG_ID = "key_tag_id";
    public static final String KEY_PARENT_ID = "key_parent_id";
    public static final String KEY_PRE_DEFINED_TAG_NAME = "key_pre_defined_tag_name";
    public static final String CATEGORY_TYPE = "category_type";

    // 根分类页
    public static final int CATEGORY_MAIN = 0;
    // app二级分类页
    public static final int CATEGORY_APP = 3494;
    // game二级分类页
    public static final int  CATEGORY_GAME = 3495;

    private CategoryViewModel mViewModel;
    private FragmentActivity mActivity;
    private RecyclerView mRecyclerView;
    private CategoryListAdapter mAdapter;
    /**
     * Last child fragment created by switchFragment; mFragmentMap keeps every one of them.
     */
    private Fragment mTestFragment;

    /**
     * first in : add
     * not first in:show hide
     */
    private HashMap<Integer, Fragment> mFragmentMap = new HashMap<>();

    private FrameLayout mContentView;
    private LoadingView mLoadingView;
    /**
     * Set by the first onSafeResume so that resume sends the show pingback only once; later shows
     * come from onSafePageResume.
     */
    private boolean isInited;
    /**
     * Page name put into every pingback; initCurPage sets it from mCategoryType, and
     * sendShowPingBack sets it again for the app and game types.
     */
    private String mCurPage;
    /**
     * Type passed to the ViewModel load; it defaults to CATEGORY_APP when the argument is absent.
     */
    private int mCategoryType;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_parent_category;
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle arg = getArguments();
        // Expects arguments to be set; a missing CATEGORY_TYPE falls back to CATEGORY_APP.
        mCategoryType = arg.getInt(CATEGORY_TYPE, CATEGORY_APP);
        // Must come after the type is read, since initCurPage picks the page name from it.
        initCurPage();
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mContentView = view.findViewById(R.id.content_view);
        mRecyclerView = view.findViewById(R.id.rv_large_class);

        // initData has to run first because request calls into mViewModel, which initData creates.
        initData();
        request();
    }

    private void initData() {

        // The ViewModel is scoped to this fragment, so each category page keeps its own type. The
        // observer below is tied to this fragment's lifecycle.
        mViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        // 数据和视图绑定
        mViewModel.getCategories().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Unchecked cast of the LiveData value; showCategories treats a null value as a
                // load error.
                showCategories((ArrayList<TagDetailEntry>) o);
            }
        });

        mAdapter = new CategoryListAdapter(mActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnCategorySelectedListener(new CategoryListAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int currentSelectedGroupPosition, int lastSelectedGroupPosition, TagDetailEntry entry) {
                // 把选中的条目EnsureVisible
                if (currentSelectedGroupPosition >= (mAdapter.getItemCount() - 1) * 2 / 3) {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }

                switchFragment(entry);
            }
        });
    }

    private void request() {
        showLoading();
        mViewModel.loadCategories(mCategoryType);
    }

    private void showCategories(@Nullable ArrayList<TagDetailEntry> list) {
        // A non-null list replaces the adapter data and removes the loading view. A null list
        // keeps the loading view, which request has created, and switches it to an error state
        // whose reload calls onReloadData.
        if (list != null) {
            mAdapter.setCategories(list);
            hideLoading();
        } else {
            mLoadingView.setError(R.string.m_main_error);
        }
    }

    private void switchFragment(TagDetailEntry entry) {

        if (entry == null) {
            return;
        }

        // Selected entries are keyed by list position and get an EditorChoiceListFragment. Other
        // entries are keyed by parentId and get a SubCategoryFragment seeded from their first
        // detail tag. Both kinds share mFragmentMap, so each key holds one cached child.
        if (entry.selected) {

            int fragmentTag = entry.position;
            //遍历 所有的obj
            for (Integer id : mFragmentMap.keySet()) {
                if (id == fragmentTag) {
                    continue;
                }
                hideFragment(mFragmentMap.get(id));
            }

            if (mFragmentMap.containsKey(fragmentTag)) {
                showFragment(mFragmentMap.get(fragmentTag), true);
            } else {
                mTestFragment = EditorChoiceListFragment.newInstance(entry.extra, fragmentTag);
                addFragment(mTestFragment);
                mFragmentMap.put(fragmentTag, mTestFragment);
            }

            this.sendRecommendClickPingBack(entry.position + "");
        } else {
            int parentId = entry.parentId;
            // Expects detail to hold at least one tag; its id and name become the sub page's
            // initial tag.
            TagEntry tagEntry = entry.detail.get(0);

            for (Integer id : mFragmentMap.keySet()) {
                if (id == parentId) {
                    continue;
                }
                hideFragment(mFragmentMap.get(id));
            }

            if (mFragmentMap.containsKey(parentId)) {
                showFragment(mFragmentMap.get(parentId), true);
            } else {
                Bundle args = new Bundle();
                args.putLong(KEY_PARENT_ID, parentId);
                args.putLong(KEY_TAG_ID, tagEntry.tagId);
                // default tag name
                args.putString(KEY_PRE_DEFINED_TAG_NAME, tagEntry.name);
                // Refer page is built as page.parent.tag: for example, app.category.12.34 for
                // parent 12 and tag 34.
                args.putString("refer_page", mCurPage + "." + parentId + "." + tagEntry.tagId);
                mTestFragment = Fragment.instantiate(mActivity, SubCategoryFragment.class.getName(), args);
                addFragment(mTestFragment);
                mFragmentMap.put(parentId, mTestFragment);
            }

            this.sendClickPingBack(parentId);
        }

    }

    @Override
    protected boolean onSafePageResume() {
        // Runs on every page resume, unlike onSafeResume, which sends only on its first run.
        this.sendShowPingBack();
        return super.onSafePageResume();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (!isInited) {
            isInited = true;
            this.sendShowPingBack();
        }
    }

    private void sendShowPingBack() {
        // App and game types set mCurPage again and also send a classic pingback; any other type
        // keeps the name from initCurPage and sends only the enter_tab event.
        if (mCategoryType == CATEGORY_APP) {
            mCurPage = "app.category";
            ClassicPingback.send("app.category", 1);
        }else if (mCategoryType == CATEGORY_GAME) {
            mCurPage = "gam.category";
            ClassicPingback.send("gam.category", 1);
        }
        Map<String, String> pingbackData = new HashMap<>();
        pingbackData.put("page", mCurPage);
        PingbackSender.send("enter_tab", pingbackData);
    }

    private void sendClickPingBack(int parentId) {
        Map<String, String> pingbackData = new HashMap<>();
        pingbackData.put("parentid", parentId + "");
        pingbackData.put("page", mCurPage);

        PingbackSender.send("category_click", pingbackData);
    }

    private void sendRecommendClickPingBack(String recommendId) {
        Map<String, String> pingbackData = new HashMap<>();
        pingbackData.put("recommendid", recommendId);
        pingbackData.put("page", mCurPage);
        PingbackSender.send("category_click", pingbackData);
    }

    /**
     * A type other than these three leaves mCurPage null.
     */
    private void initCurPage() {
        if (mCategoryType == CATEGORY_MAIN) {
            mCurPage = "jp.category";
        }else if (mCategoryType == CATEGORY_APP) {
            mCurPage = "app.category";
        }else if (mCategoryType == CATEGORY_GAME) {
            mCurPage = "gam.category";
        }
    }

    @Override
    public void onReloadData() {
        // Reloading from the error state repeats the whole request, which adds the loading view
        // again.
        request();
    }

    private void showLoading() {
        // Creates the loading view once, then detaches it from any parent before adding it, since
        // a view that still has a parent cannot be added to another.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(mActivity);
            mLoadingView.setReloadDataListener(this);
            mLoadingView.setBackgroundColor(Color.WHITE);
        }

        ViewParent vp = mLoadingView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(mLoadingView);
        }

        this.mContentView.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLoadingView.showLoading();
    }


    private void hideLoading() {
        if (mLoadingView != null) {
            ViewParent vp = mLoadingView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(mLoadingView);
            }
        }
    }


    private void addFragment(Fragment fragment) {
        // Skips the add when the host activity is gone; isDestroyed exists only from API 17, so
        // older devices check only for null.
        if (mActivity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mActivity.isDestroyed()) return;
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, but
        // the change may not survive a restore.
        trans.commitAllowingStateLoss();

        // A newly added SafeBaseFragment child gets onPageResume at once.
        if (fragment != null && fragment instanceof SafeBaseFragment) {
            ((SafeBaseFragment) fragment).onPageResume();
        }
    }

    /**
     * onPageResume runs only when showFragment is false; switchFragment passes true, so showing a
     * cached child again only makes it visible.
     */
    private void showFragment(Fragment fragment, boolean showFragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.show(fragment);
        trans.commitAllowingStateLoss();
        if (fragment != null && fragment instanceof SafeBaseFragment && !showFragment) {
            ((SafeBaseFragment) fragment).onPageResume();
        }
    }

    /**
     * A hidden child stays added with its state; only its visibility changes.
     */
    private void hideFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.hide(fragment);
        trans.commitAllowingStateLoss();
    }
}

/*
 * Supplies a ViewPager with a single page that holds a CategoryListFragment for the current tag.
 * It adds or reattaches that fragment in one fragment transaction per update, committed in
 * finishUpdate. The fragment tag includes the tag id, and getItemPosition always returns
 * POSITION_NONE, so after updateTabInfo a different tag gets its own fragment instead of reusing
 * the old one. updateTabInfo, setTabCount and setEnd all act on the primary item recorded in
 * setPrimaryItem. Scroll callbacks are passed on to the listener given at construction.
 */
package com.evrovan.androidtool.category;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.evrovan.androidtool.util.LogUtil;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class CategoryPagerAdapter extends PagerAdapter implements SubCategoryFragment.OnListScrollListener{

    private static final String TAG = "CategoryPagerAdapter";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    private Context mContext;
    private int mTabCount;
    private CategoryTagInfo mTagInfo;
    private Fragment mCurrentPrimaryItem = null;
    private SubCategoryFragment.OnListScrollListener mListEndCallback;
    private static final boolean DEBUG = false;
    private int mAppOrGame;
    private String mCurPage;
    private int mCurrentTabIndex;

    /**
     * Leaves the callback, appOrGame and curPage at their defaults. Fragments made from it get no
     * scroll callback and so show the end text at the bottom instead of handing off.
     */
    public CategoryPagerAdapter(FragmentManager fm, CategoryTagInfo tagInfo, Context context) {
        if (fm == null || context == null || tagInfo == null)
            throw new IllegalArgumentException("Params error. (fm == null || context == null || tagInfo == null)");

        mFragmentManager = fm;
        mTagInfo = tagInfo;
        mContext = context;
    }

    public CategoryPagerAdapter(FragmentManager fm, CategoryTagInfo tagInfo, Context context, int appOrGame, String curPage, SubCategoryFragment.OnListScrollListener listEndCallback) {
        if (fm == null || context == null || tagInfo == null)
            throw new IllegalArgumentException("Params error. (fm == null || context == null || tagInfo == null)");

        mFragmentManager = fm;
        mTagInfo = tagInfo;
        mContext = context;
        mAppOrGame = appOrGame;
        mCurPage = curPage;
        mCurrentTabIndex = 0;
        mListEndCallback = listEndCallback ;
    }

    /**
     * The new tag info takes effect through notifyDataSetChanged. The tab index then goes to
     * whatever fragment is primary at that point.
     */
    public void updateTabInfo(CategoryTagInfo tagInfo, int currentTabIndex) {
        if (tagInfo == null)
            throw new IllegalArgumentException("Params error. (tagInfo == null )");
        LogUtil.d("SubCategoryFragment", "updateTabInfo() : taginfo =  " + tagInfo.tagName );
        mTagInfo = tagInfo;
        notifyDataSetChanged();
        CategoryListFragment listFragment = (CategoryListFragment) mCurrentPrimaryItem;
        // A primary item must already exist.
        listFragment.setCurrentTabIndex(currentTabIndex);
    }

    @Override
    public int getCount() {
        // Always a single page.
        return 1;
    }

    public Fragment getItem(int position) {
        // Fragments get the outer listener directly rather than this adapter, and they get the tab
        // count known at the time of creation.
        return CategoryListFragment.newInstance(mContext, mTagInfo, 0, mAppOrGame, mCurPage, mListEndCallback, mTabCount);
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), position, mTagInfo.tagId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);

        if (fragment != null) {
            LogUtil.d(TAG, "Attaching item #" + position + ": f=" + fragment);
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            LogUtil.d(TAG, "Adding item #" + position + ": f=" + fragment);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), position, mTagInfo.tagId));
        }
        if (fragment != mCurrentPrimaryItem) {
            // Keeps the options menu of any page that is not primary hidden until setPrimaryItem
            // shows it.
            fragment.setMenuVisibility(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Detaches rather than removes, so the fragment stays findable by its tag and can be
        // reattached in instantiateItem.
        mCurTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(View container) {
        if (mCurTransaction != null) {
            // One transaction holds every add and detach since the last finish. It may commit even
            // after state has been saved.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and rebuild its page on every notifyDataSetChanged.
        return POSITION_NONE;
    }

    private static String makeFragmentName(int viewId, int position, long id) {
        // For example, container id 7, position 0 and tag id 12 give android:switcher:7:0:12.
        return "android:switcher:" + viewId + ":" + position + ":" + id;
    }

    /**
     * Also pushes the count to the current primary fragment, so one must already exist.
     */
    public void setTabCount(int count) {
        mTabCount = count;
        CategoryListFragment listFragment = (CategoryListFragment) mCurrentPrimaryItem;
        listFragment.setPageCount(mTabCount);
    }

    @Override
    public void onListScrollToEnd(int tabIndex) {
        LogUtil.d("SubCategoryFragment", "onListScrollToEnd  in pagerAdapter triggered, index = " + tabIndex);
        mListEndCallback.onListScrollToEnd(tabIndex);

    }

    @Override
    public void onListScrollToStart(int tabIndex) {
        mListEndCallback.onListScrollToStart(tabIndex);
    }

    /**
     * Shows the end text on the primary fragment, which must exist and have its view.
     */
    public void setEnd() {
        CategoryListFragment listFragment = (CategoryListFragment) mCurrentPrimaryItem;
        listFragment.setEnd();
    }
}

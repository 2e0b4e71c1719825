/*
 * Hosts two category pages in a ViewPager kept in step with a tab strip, and sends an enter_tab
 * pingback whenever the visible page changes. The adapter builds a CategoryPageView for each
 * position and tags it with CATEGOFY_SUB_PAGE_TAG plus the position, and getScrollable and
 * onTabClicked find pages again through that tag. updatePingbackContext derives mCurPage from the
 * current pager item and sendEnterEvent reports it, so the two are called as a pair. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so that SubTabSelectEvent can
 * move the pager.
 */
package com.evrovan.androidtool.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.SubTabSelectEvent;
import com.evrovan.androidtool.home.ClickToTopListener;
import com.evrovan.androidtool.interfaces.OnTabSelectedListener;
import com.evrovan.androidtool.view.NestingViewPager;
import com.evrovan.androidtool.view.SubGroupTabViewNew;
import com.evrovan.androidtool.view.observablescrollview.FragmentWithScrollable;
import com.evrovan.androidtool.view.observablescrollview.Scrollable;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CategoryTabFragment extends BaseFragment implements OnTabSelectedListener, FragmentWithScrollable {
    private SubGroupTabViewNew mTabView;
    private NestingViewPager mViewPager;
    private TabPagerAdapter mPageAdapter;
    public static String CATEGOFY_SUB_PAGE_TAG = "category_sub_page_tag";
    public static String KEY_POSITION = "key_position";
    private String mCurPage;
    /**
     * False until the first onPageResume, which only records the context because onCreate has
     * already sent the first enter event.
     */
    private boolean isResumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // onCreate runs before onCreateView, so mViewPager is still null and updatePingbackContext
        // sets jp.category.app; a restored fragment therefore reports only when its saved page was
        // 0.
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt(KEY_POSITION);
            if (position == 0) {
                updatePingbackContext();
                sendEnterEvent();
            }
        } else {
            updatePingbackContext();
            sendEnterEvent();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cate, parent, false);
        mTabView = (SubGroupTabViewNew) rootView.findViewById(R.id.sub_group_tab);

        mViewPager = (NestingViewPager) rootView.findViewById(R.id.view_pager);

        final String[] categoryTab = this.getResources().getStringArray(R.array.category_tab_titles);

        mTabView.setTitles(categoryTab);
        mTabView.setOnGroupTabSelectListener(this);

        // Pages receive the parent fragment rather than this one.
        mPageAdapter = new TabPagerAdapter(getActivity(), this.getParentFragment());
        mViewPager.setAdapter(mPageAdapter);
        // Syncs the tab strip to the pager's first item; later page changes sync through the
        // listener below, and tab taps move the pager in onTabSelected.
        mTabView.setCurrentItem(mViewPager.getCurrentItem());

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabView.setCurrentItem(position);
                updatePingbackContext();
                sendEnterEvent();
            }
        });

        // With getCount at 2, a limit of 3 keeps both pages alive once they are created.
        mViewPager.setOffscreenPageLimit(3);

        return rootView;
    }

    @Override
    public Scrollable getScrollable() {
        // Any failure, such as no page with that tag (a null view) or a view that is not
        // Scrollable, returns null.
        try {
            String tag = CATEGOFY_SUB_PAGE_TAG + mViewPager.getCurrentItem();
            View v = mViewPager.findViewWithTag(tag);

            return (Scrollable) (v.findViewById(R.id.scrollable_view));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onTabSelected(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onTabClicked(int index) {
        String tag = CATEGOFY_SUB_PAGE_TAG + index;
        View findViewById = mViewPager.findViewWithTag(tag);
        // Only a page view that implements ClickToTopListener reacts to a tap on its own tab.
        if (findViewById != null && (findViewById instanceof ClickToTopListener)) {
            ((ClickToTopListener) findViewById).clickToTop();
        }
    }

    private void updatePingbackContext() {
        if (mViewPager != null) {
            StringBuilder builder = new StringBuilder();
            int index = mViewPager.getCurrentItem();
            // Item 1 maps to game and every other index to app; an index outside 0 to 2 leaves
            // mCurPage unchanged.
            String type = index == 1 ? "game" : "app";

            if (index >= 0 && index < 3) {
                mCurPage = builder.append("jp.category.").append(type).toString();
            }
        } else {
            mCurPage = "jp.category.app";
        }
    }

    private void sendEnterEvent() {
        Map<String, String> pingbackData = new HashMap<>();
        pingbackData.put("page", mCurPage);
        PingbackSender.send("enter_tab", pingbackData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SubTabSelectEvent e) {
        if (mViewPager != null) {
            // Only navIndex 0 together with tabIndex 2 moves the pager, to e.sSubIndex.
            if (e.navIndex == 0 && e.tabIndex == 2) {
                mViewPager.setCurrentItem(e.sSubIndex);
            }
        }
    }

    @Override
    public boolean onPageResume() {
        super.onPageResume();

        updatePingbackContext();
        if (isResumed) {
            sendEnterEvent();
        }

        isResumed = true;

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads this back to decide whether to send the enter event; this assumes the
        // view has been created.
        outState.putInt(KEY_POSITION, mViewPager.getCurrentItem());
    }

    private class TabPagerAdapter extends PagerAdapter {
        private Context context;
        private Fragment parentFragment;
        private ViewGroup.LayoutParams layoutParams;

        public TabPagerAdapter(Context context, Fragment fragment) {
            this.context = context;
            this.parentFragment = fragment;

            this.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The context passed to each page is computed from its own position, not from the
            // pager's current item.
            updatePingbackContext();
            String page = "jp.category." + (position == 1 ? "game" : "app");
            CategoryPageView parent = new CategoryPageView(this.context,
                    this.parentFragment,
                    page,
                    position);

            // getScrollable and onTabClicked look pages up by this tag.
            parent.setTag(CATEGOFY_SUB_PAGE_TAG + position);
            container.addView(parent, layoutParams);

            return parent;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: position 1 is game and position 0 is app.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches them.
            return view == object;
        }
    }
}

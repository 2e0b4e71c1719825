/*
 * Base fragment adding page analytics and status-bar tinting on top of SafeFragment. Page resume
 * and pause are reported to PBManager, and the dispatch helpers forward pause or resume to a child
 * page fragment found by the "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter
 * gives its pages. onSafeAttach must run before initSatusBar, since that is where the
 * StatusBarTint is created.
 */
package com.evrovan.androidtool.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evrovan.androidtool.SafeFragment;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.statusbar.StatusBarTint;

public class SafeBaseFragment extends SafeFragment {

    private Activity activity;
    private StatusBarTint statusBarManager;

    @Override
    protected int getContentViewResId() {
        return 0;
    }

    @Override
    protected boolean onSafePageResume() {
        PBManager.getInstance().onResume();
        return super.onSafePageResume();
    }

    @Override
    protected boolean onSafePagePause() {
        // In ClassicPingback page mode 1 the pause is reported under its page name; in any other
        // mode under this class's simple name, such as "HomeTabFragment".
        if (ClassicPingback.getPageMode() == 1) {
            final String name = ClassicPingback.getPageName();
            PBManager.getInstance().onPause(name);
        } else {
            PBManager.getInstance().onPause(getClass().getSimpleName());
        }
        return super.onSafePagePause();
    }

    public boolean dispatchPagePause(int position, int viewId) {
        // viewId 7 and position 2 give "android:switcher:7:2"; a missing fragment, or one that is
        // not a SafeBaseFragment, returns false.
        String tag = "android:switcher:" + viewId + ":" + position;
        FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPagePause());
            }
        }
        return false;
    }

    public boolean dispatchPageResume(int position, int viewId) {
        String tag = "android:switcher:" + viewId + ":" + position;
        FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPageResume());
            }
        }
        return false;
    }

    // looks the page fragment up in the given manager instead of the child fragment manager
    public boolean dispatchPagePause(int position, int viewId, FragmentManager manager) {
        String tag = "android:switcher:" + viewId + ":" + position;
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPagePause());
            }
        }
        return false;
    }

    // looks the page fragment up in the given manager instead of the child fragment manager
    public boolean dispatchPageResume(int position, int viewId, FragmentManager manager) {
        String tag = "android:switcher:" + viewId + ":" + position;
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof SafeBaseFragment) {
                return (((SafeBaseFragment) fragment).onPageResume());
            }
        }
        return false;
    }

    @Override
    public void onSafeAttach(Activity activity) {
        super.onSafeAttach(activity);
        this.activity = activity;
        // Each attach creates a new StatusBarTint for the new activity, replacing any earlier one.
        statusBarManager = new StatusBarTint(activity);
    }

    /**
     * @param view 用于实现状态栏tintcolor的view
     * @breif 设置tintcolor
     */
    public void initSatusBar(View view) {
        // statusBarManager is null until onSafeAttach runs, so calling this earlier throws a
        // NullPointerException.
        statusBarManager.setTintView(view);
    }

    public StatusBarTint getStatusBarManager() {
        return statusBarManager;
    }
}

/*
 * Reports page resume and pause to PBManager, and routes those page events to child fragments of a
 * view pager, found by the tag "android:switcher:<resId>:<index>". The base onPageResume and
 * onPagePause return false, and the dispatch methods return the child's result, or false when no
 * BaseFragment child is found. onAttach stores the activity and creates a StatusBarTint, so
 * initSatusBar and getStatusBarManager need the fragment attached first.
 */
package com.evrovan.androidtool.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.statusbar.StatusBarTint;

public class BaseFragment extends Fragment {
    public boolean onPageResume()
    {
    	PBManager.getInstance().onResume();
        return false;
    }

    public boolean onPagePause()
    {
        // When the page type is 1, the pause is recorded under ClassicPingback's page name;
        // otherwise it uses this class's simple name.
        if (ClassicPingback.getPageType() == 1) {
            String id = ClassicPingback.getPageName();
            PBManager.getInstance().onPause(id);
        } else {
        	PBManager.getInstance().onPause(getClass().getSimpleName());
        }
        return false;
    }

    public boolean dispatchPagePause(int index, int resId)
    {
        String tag = "android:switcher:" + resId + ":" + index;
        FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof BaseFragment) {
                return ((BaseFragment)fragment).onPagePause();
            }
        }
        return false;
    }

    public boolean dispatchPageResume(int index, int resId)
    {
        String tag = "android:switcher:" + resId + ":" + index;
        FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof BaseFragment) {
                return ((BaseFragment)fragment).onPageResume();
            }
        }
        return false;
    }
    
    /**
     * These overloads take the manager as a parameter, for pages owned by a manager other than
     * this fragment's child manager. A null manager returns false.
     */
    public boolean dispatchPagePause(int index, int resId, FragmentManager manager)
    {
        String tag = "android:switcher:" + resId + ":" + index;
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof BaseFragment) {
                return ((BaseFragment)fragment).onPagePause();
            }
        }
        return false;
    }

    public boolean dispatchPageResume(int index, int resId, FragmentManager manager)
    {
        String tag = "android:switcher:" + resId + ":" + index;
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null && fragment instanceof BaseFragment) {
                return ((BaseFragment)fragment).onPageResume();
            }
        }
        return false;
    }
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
        statusBarManager = new StatusBarTint(activity);
    }
    
    public void initSatusBar(View root){
        statusBarManager.setTintView(root);
    }
    
    public StatusBarTint getStatusBarManager(){
        return statusBarManager;
    }
    
    private StatusBarTint statusBarManager;
    private Activity activity;
}

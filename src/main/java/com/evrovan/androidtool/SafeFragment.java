package com.evrovan.androidtool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates getContentViewResId() and forwards its lifecycle to onSafe* hooks. Page
 * resume/pause calls that arrive before the view exists are held until the fragment resumes.
 */
public abstract class SafeFragment extends Fragment {

    private boolean mPendingPageResume = false;

    protected abstract int getContentViewResId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            onSafeAttach((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = getContentViewResId();
        if (resId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(resId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onSafeViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onSafeActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onSafeResume();
        if (mPendingPageResume) {
            mPendingPageResume = false;
            onSafePageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onSafePause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onSafeHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onSafeDestroy();
    }

    /**
     * Called when this page becomes the visible one in its pager or tab bar.
     */
    public boolean onPageResume() {
        if (!isAdded() || getView() == null) {
            mPendingPageResume = true;
            return false;
        }
        return onSafePageResume();
    }

    /**
     * Called when this page stops being the visible one.
     */
    public boolean onPagePause() {
        if (mPendingPageResume) {
            mPendingPageResume = false;
            return false;
        }
        if (!isAdded() || getView() == null) {
            return false;
        }
        return onSafePagePause();
    }

    protected void onSafeAttach(Activity activity) {
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
    }

    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void onSafeActivityCreated(Bundle savedInstanceState) {
    }

    protected void onSafeResume() {
    }

    protected void onSafePause() {
    }

    protected void onSafeHiddenChanged(boolean hidden) {
    }

    protected void onSafeDestroy() {
    }

    /**
     * Returns whether the page handled its own enter report; false by default.
     */
    protected boolean onSafePageResume() {
        return false;
    }

    protected boolean onSafePagePause() {
        return false;
    }
}

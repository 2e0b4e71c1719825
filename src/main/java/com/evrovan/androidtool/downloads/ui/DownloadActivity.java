package com.evrovan.androidtool.downloads.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;

/**
 * Download manager screen; hosts DownloadListFragment, which gets this intent's extras.
 */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_holder);
        setTitle("下载管理");
        setRightViewVisible(false);
        if (savedInstanceState == null) {
            Fragment fragment = new DownloadListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commitAllowingStateLoss();
        }
    }
}

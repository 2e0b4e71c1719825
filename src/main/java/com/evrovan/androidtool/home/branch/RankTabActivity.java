package com.evrovan.androidtool.home.branch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.fragment.RankTabFragment;
import com.evrovan.androidtool.home.PinnedTabViewCommon;

/**
 * Rankings screen hosting RankTabFragment; the title comes under PinnedTabViewCommon.TITLE_KEY.
 */
public class RankTabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_holder);
        String title = getIntent().getStringExtra(PinnedTabViewCommon.TITLE_KEY);
        setTitle(TextUtils.isEmpty(title) ? "排行" : title);
        receiveCountUpdate(true);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, RankTabFragment.class.getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commitAllowingStateLoss();
        }
    }
}

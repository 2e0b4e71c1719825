package com.evrovan.androidtool.home.branch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.EssentialFragment;
import com.evrovan.androidtool.home.PinnedTabViewCommon;

/**
 * Must-have apps screen; the title comes under PinnedTabViewCommon.TITLE_KEY.
 */
public class NewEssentialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_holder);
        String title = getIntent().getStringExtra(PinnedTabViewCommon.TITLE_KEY);
        setTitle(TextUtils.isEmpty(title) ? "必备" : title);
        receiveCountUpdate(true);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("page_key", "essential");
            Fragment fragment = Fragment.instantiate(this, EssentialFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commitAllowingStateLoss();
        }
    }
}

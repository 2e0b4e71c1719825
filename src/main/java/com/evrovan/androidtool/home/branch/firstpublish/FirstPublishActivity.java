package com.evrovan.androidtool.home.branch.firstpublish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;

/** First-publish screen; extras "entry_name" (title), "from" (referring page) and FIRST_PUBLISH_TYPE. */
public class FirstPublishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_holder);
        String title = getIntent().getStringExtra("entry_name");
        setTitle(TextUtils.isEmpty(title) ? "首发" : title);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("from", getIntent().getStringExtra("from"));
            args.putInt(FirstPublishFragment.FIRST_PUBLISH_TYPE,
                    getIntent().getIntExtra(FirstPublishFragment.FIRST_PUBLISH_TYPE, 0));
            Fragment fragment = Fragment.instantiate(this, FirstPublishFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commitAllowingStateLoss();
        }
    }
}

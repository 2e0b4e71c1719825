package com.evrovan.androidtool.update;

import android.os.Bundle;

import com.evrovan.androidtool.activity.base.SuperBaseActivity;

/** The app updates as a screen of its own: it shows UpdateAppFragment, passing on "refer_page". */
public class AppManageActivity extends SuperBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("应用更新");
        if (savedInstanceState == null) {
            UpdateAppFragment fragment = new UpdateAppFragment();
            Bundle args = new Bundle();
            args.putString("refer_page", getIntent().getStringExtra("refer_page"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}

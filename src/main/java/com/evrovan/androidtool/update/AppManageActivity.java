package com.evrovan.androidtool.update;

import android.os.Bundle;

import com.evrovan.androidtool.activity.base.SuperBaseActivity;

/** The app updates as a screen of its own: it shows UpdateAppFragment, passing on its extras ("refer_page" ...). */
public class AppManageActivity extends SuperBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("应用更新");
        if (savedInstanceState == null) {
            UpdateAppFragment fragment = new UpdateAppFragment();
            Bundle args = new Bundle();
            if (getIntent().getExtras() != null) {
                // The update notification's "type", "startDownload" and "app_id" go on as well.
                args.putAll(getIntent().getExtras());
            }
            args.putString("refer_page", getIntent().getStringExtra("refer_page"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}

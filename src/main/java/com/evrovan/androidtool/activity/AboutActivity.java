package com.evrovan.androidtool.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.PreferenceUtil;

/**
 * About screen: app icon, name and version, plus the newer version when one has been found.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Preference key holding the name of a newer version found by the update check; empty when
     * there is none.
     */
    public static final String sNewVersion = "about_new_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于");
        ((ImageView) findViewById(R.id.about_icon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
        String newVersion = PreferenceUtil.getPreferences(this).getString(sNewVersion, "");
        TextView newVersionView = (TextView) findViewById(R.id.about_new_version);
        if (!TextUtils.isEmpty(newVersion) && !TextUtils.equals(newVersion, version)) {
            newVersionView.setText("发现新版本 " + newVersion);
            newVersionView.setVisibility(View.VISIBLE);
        }
    }
}

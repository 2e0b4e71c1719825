package com.evrovan.androidtool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.ApkManageActivity;
import com.evrovan.androidtool.activity.SettingActivity;
import com.evrovan.androidtool.update.AppManageActivity;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.event.ToCleanApkEvent;
import com.evrovan.androidtool.event.ToCleanTrashEvent;
import com.evrovan.androidtool.event.UpdateNumberEvent;
import com.evrovan.androidtool.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * The main screen's manage tab: downloads, app updates, installation packages, cleaning and
 * settings.
 */
public class SliderMenuFragmentNew extends SafeBaseFragment implements View.OnClickListener {

    private static final String PAGE = "manage";

    private TextView mUpdateCountView;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_slider_menu;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        view.findViewById(R.id.manage_download).setOnClickListener(this);
        view.findViewById(R.id.manage_update).setOnClickListener(this);
        view.findViewById(R.id.manage_apk).setOnClickListener(this);
        view.findViewById(R.id.manage_clean).setOnClickListener(this);
        view.findViewById(R.id.manage_setting).setOnClickListener(this);
        mUpdateCountView = (TextView) view.findViewById(R.id.manage_update_count);
        setUpdateNumber(LocalPackageManager.getInstance().updateNumber);
    }

    @Override
    protected boolean onSafePageResume() {
        super.onSafePageResume();
        setUpdateNumber(LocalPackageManager.getInstance().updateNumber);
        return false;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_download:
                open(new Intent(getActivity(), DownloadActivity.class));
                break;
            case R.id.manage_update:
                openScreen(AppManageActivity.class);
                break;
            case R.id.manage_apk:
                openScreen(ApkManageActivity.class);
                break;
            case R.id.manage_clean:
                openClean();
                break;
            case R.id.manage_setting:
                openScreen(SettingActivity.class);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(UpdateNumberEvent event) {
        setUpdateNumber(event.updateNumber);
    }

    public void onEventMainThread(ToCleanApkEvent event) {
        openScreen(ApkManageActivity.class);
    }

    public void onEventMainThread(ToCleanTrashEvent event) {
        openClean();
    }

    private void setUpdateNumber(int number) {
        if (mUpdateCountView == null) {
            return;
        }
        if (number > 0) {
            mUpdateCountView.setText(number > 99 ? "99+" : String.valueOf(number));
            mUpdateCountView.setVisibility(View.VISIBLE);
        } else {
            mUpdateCountView.setVisibility(View.GONE);
        }
    }

    private void openScreen(Class<?> screen) {
        if (getActivity() == null) {
            return;
        }
        open(new Intent(getActivity(), screen));
    }

    private void openClean() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CleanCacheActivity.class);
        intent.putExtra("from", PAGE);
        open(intent);
    }

    private void open(Intent intent) {
        if (getActivity() == null) {
            return;
        }
        intent.putExtra("refer_page", PAGE);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Utils.showToast(getActivity(), "无法打开该页面");
        }
    }
}

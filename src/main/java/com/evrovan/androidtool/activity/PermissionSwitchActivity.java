package com.evrovan.androidtool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.phonecallshow.settings.PhoneCallSettings;
import com.evrovan.androidtool.util.Utils;

/**
 * Lists the permissions the main screen's permission entry stands for (notifications and the
 * call-show overlay) with their state and a way to the system page that grants each.
 */
public class PermissionSwitchActivity extends BaseActivity {

    private Button mNotifyButton;
    private Button mCallButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_switch);
        setTitle("权限设置");
        mNotifyButton = (Button) findViewById(R.id.permission_notify_btn);
        mCallButton = (Button) findViewById(R.id.permission_call_btn);
        mNotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }
        });
        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCallSettings.setEnabled(PermissionSwitchActivity.this, true);
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(PermissionSwitchActivity.this)) {
                    openOverlaySettings();
                } else {
                    mCallButton.setText("已开启");
                    mCallButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may come back from a settings page, so the state is read again each time.
        boolean notifyOpen = Utils.isNotifyPermissionOpen(this);
        mNotifyButton.setText(notifyOpen ? "已开启" : "去开启");
        mNotifyButton.setEnabled(!notifyOpen);
        boolean callOpen = PhoneCallSettings.isEnabled(this)
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this));
        mCallButton.setText(callOpen ? "已开启" : "去开启");
        mCallButton.setEnabled(!callOpen);
    }

    private void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startSettings(intent);
    }

    private void openOverlaySettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 23) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startSettings(intent);
    }

    private void startSettings(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
            } catch (Exception ignored) {
                Utils.showToast(this, "无法打开系统设置");
            }
        }
    }
}

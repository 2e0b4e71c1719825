package com.evrovan.androidtool.phonecallshow.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/** Explains and then requests the phone-state permission (request code 100). */
public class ImeiPermissionDialog {

    public static final int REQUEST_CODE = 100;

    public static void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("需要获取手机状态权限，用于识别设备和显示来电信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

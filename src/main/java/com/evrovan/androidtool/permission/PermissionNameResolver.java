package com.evrovan.androidtool.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Readable names for runtime permissions, the request/result pingbacks, and the dialog shown when
 * a needed permission was denied.
 */
public class PermissionNameResolver {

    /** Answer of the deny dialog. */
    public interface PermissionDenyCallback {
        /** The user chose to go and grant the permission. */
        void onNextStep();

        void onUserCancel(ArrayList<String> permissionNameList);
    }

    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        NAMES.put(Manifest.permission.READ_PHONE_STATE, "电话");
        NAMES.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置");
        NAMES.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置");
        NAMES.put(Manifest.permission.CAMERA, "相机");
        NAMES.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        NAMES.put(Manifest.permission.READ_CONTACTS, "通讯录");
        NAMES.put(Manifest.permission.READ_CALL_LOG, "通话记录");
        NAMES.put(Manifest.permission.CALL_PHONE, "电话");
        NAMES.put(Manifest.permission.SEND_SMS, "短信");
        NAMES.put(Manifest.permission.READ_SMS, "短信");
    }

    /** The readable name, or the permission's last segment when it has none. */
    public static String getPermissionName(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        String name = NAMES.get(permission);
        return name != null ? name : permission.substring(permission.lastIndexOf('.') + 1);
    }

    /** Reports that the permissions are being requested. */
    public static void onPermissionsRequested(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("permission", joinNames(permissions));
        PingbackSender.send("permission_request", map);
    }

    public static void resolve(String[] permissions) {
        onPermissionsRequested(permissions);
    }

    /** Reports the answer for each requested permission (result 1 granted, 0 denied). */
    public static void onPermissionsResult(String[] permissions, int[] grantResults) {
        if (permissions == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Map<String, String> map = new HashMap<>();
            map.put("permission", getPermissionName(permissions[i]));
            map.put("result", granted ? "1" : "0");
            PingbackSender.send("permission_result", map);
        }
    }

    /** Explains which permissions are missing and offers to open the settings. */
    public static void showPermissionDenyDialog(Activity activity, final ArrayList<String> permissions,
                                                final PermissionDenyCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String names = joinNames(permissions.toArray(new String[0]));
        new AlertDialog.Builder(activity)
                .setTitle("需要" + names + "权限")
                .setMessage("请在设置中开启" + names + "权限，否则相关功能无法正常使用。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onNextStep();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onUserCancel(permissions);
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    private static String joinNames(String[] permissions) {
        List<String> names = new ArrayList<>();
        for (String p : permissions) {
            String name = getPermissionName(p);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return TextUtils.join("、", names);
    }
}

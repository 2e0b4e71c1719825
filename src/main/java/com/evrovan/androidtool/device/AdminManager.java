package com.evrovan.androidtool.device;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Device administrator rights (used to lock the screen). enable() opens the system screen that
 * grants them; its result comes back to the activity with request code 1024.
 */
public class AdminManager {

    public static final int REQUEST_CODE = 1024;

    /**
     * The app's device admin component.
     */
    public static class Receiver extends DeviceAdminReceiver {
    }

    private static AdminManager sInstance;

    private final Context context;
    private final ComponentName component;

    private AdminManager(Context context) {
        this.context = context;
        component = new ComponentName(context, Receiver.class);
    }

    public static synchronized AdminManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdminManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public boolean isActive() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(component);
    }

    /** Locks the screen at once; it needs the rights granted. */
    public void lockNow() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && isActive()) {
            dpm.lockNow();
        }
    }

    /**
     * Asks the user to grant the rights unless they are already active. from tells which entry
     * asked (1 main screen, 3 clean report, 6 lock-screen dialog).
     */
    public void enable(Activity activity, int from) {
        if (isActive()) {
            return;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, component);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

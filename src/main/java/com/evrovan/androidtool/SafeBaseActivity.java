package com.evrovan.androidtool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.evrovan.androidtool.permission.PermissionNameResolver;
import com.evrovan.androidtool.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that asks for the runtime permissions of getPermissionsC() before it starts. Subclasses
 * set up their view in taskBeforePermissionReady and do the rest in the onSafe* hooks, which run
 * only once the permission round is over (onSafeCreate first, then start/resume as they happen).
 */
public class SafeBaseActivity extends BaseActivity {

    private static final int REQUEST_SAFE_PERMISSIONS_CODE = 0x102;

    private boolean mPermissionReady = false;
    private boolean mStarted = false;
    private boolean mResumed = false;
    private Bundle mSavedInstanceState;

    /**
     * Permissions this screen needs before onSafeCreate. Null or empty means none.
     */
    protected String[] getPermissionsC() {
        return null;
    }

    /**
     * Whether a missing permission should be asked for now. A permission that is not asked for
     * does not hold the screen back.
     */
    public boolean shouldRequest(String permission) {
        return true;
    }

    /**
     * Whether to explain a denied permission and offer the app's settings page.
     */
    public boolean showRationale() {
        return true;
    }

    /**
     * Runs in onCreate before any permission is asked for, e.g. to set the content view.
     */
    protected void taskBeforePermissionReady(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        taskBeforePermissionReady(savedInstanceState);
        String[] missing = getPermissionsToRequest();
        if (missing.length == 0) {
            onPermissionReady();
        } else {
            long now = System.currentTimeMillis();
            for (String permission : missing) {
                PreferenceUtil.putLastPermissionRequestTime(this, permission, now);
            }
            PermissionNameResolver.onPermissionsRequested(missing);
            updateRequestTime();
            ActivityCompat.requestPermissions(this, missing, REQUEST_SAFE_PERMISSIONS_CODE);
        }
    }

    private String[] getPermissionsToRequest() {
        List<String> list = new ArrayList<String>();
        String[] permissions = getPermissionsC();
        if (permissions != null && Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (permission != null
                        && PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                        && shouldRequest(permission)) {
                    list.add(permission);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Runs the hooks that were held back: create, then start and resume when the screen is
     * already in those states.
     */
    private void onPermissionReady() {
        if (mPermissionReady || isFinishing()) {
            return;
        }
        mPermissionReady = true;
        onSafeCreate(mSavedInstanceState);
        mSavedInstanceState = null;
        if (mStarted) {
            onSafeStart();
        }
        if (mResumed) {
            onSafeResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_SAFE_PERMISSIONS_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        PermissionNameResolver.onPermissionsResult(permissions, grantResults);
        final ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // The screen goes on whatever the answer; a denial only adds the explanation.
        onPermissionReady();
        if (!denied.isEmpty() && showRationale() && !isFinishing()) {
            try {
                PermissionNameResolver.showPermissionDenyDialog(this, denied, new PermissionNameResolver.PermissionDenyCallback() {
                    @Override
                    public void onNextStep() {
                        openAppSettings();
                        MainApplication.setCheckedPermission(denied.get(0));
                    }

                    @Override
                    public void onUserCancel(ArrayList<String> permissionNameList) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openAppSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
        if (mPermissionReady) {
            onSafeStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mPermissionReady) {
            onSafeResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (mPermissionReady) {
            onSafePause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStarted = false;
        if (mPermissionReady) {
            onSafeStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPermissionReady) {
            onSafeDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mPermissionReady) {
            onSafeNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPermissionReady) {
            onSafeActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPermissionReady) {
            onSafeBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
    }

    protected void onSafeStart() {
    }

    protected void onSafeResume() {
    }

    protected void onSafePause() {
    }

    protected void onSafeStop() {
    }

    protected void onSafeDestroy() {
    }

    protected void onSafeNewIntent(Intent intent) {
    }

    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Default back handling; override to intercept it.
     */
    protected void onSafeBackPressed() {
        super.onBackPressed();
    }
}

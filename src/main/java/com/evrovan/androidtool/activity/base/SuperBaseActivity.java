/*
 * Base activity that asks for external-storage write permission once downloaded packages pile up,
 * and handles the answer. Given a new APK download event, onEventMainThread calls
 * requestStoragePermission. That method checks the platform level, a three-day throttle kept in
 * preferences and the download folder before it asks. updateRequestTime stamps each request, and
 * onRequestPermissionsResult uses that stamp to decide whether a denial opens the settings dialog
 * built in showPermissionDenyDialog.
 */
package com.evrovan.androidtool.activity.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;

import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.downloads.DownloadPathManager;
import com.evrovan.androidtool.event.NewDownloadDataEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.permission.PermissionNameResolver;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

public class SuperBaseActivity extends FragmentActivity {

    public static final int REQUEST_STORAGE_DOWNLOAD_CODE = 0x100;
    public static final int REQUEST_STORAGE_HOME_CODE = 0x101;
    /**
     * Time of the last request in milliseconds, set only by updateRequestTime; it is zero until
     * the first request.
     */
    protected long requestTimeStamp;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 内存权限预先获取
     */
    public void requestStoragePermission() {
        // Runtime permissions exist only from API 23, so on older devices the permission comes
        // with the install and no prompt is needed.
        if ( Build.VERSION.SDK_INT < 23 ) {
            return;
        }
        // The throttle is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, so a prompt at day 0 blocks
        // another until three days have passed. With nothing stored, the default 0 lets the first
        // call through.
        long lastTime = PreferenceUtil.getLong( this, "storage_request_256", 0L );
        if ( System.currentTimeMillis() - lastTime < 3 * 24 * 60 * 60 * 1000L ) {
            return;
        }

        String[] PERMISSION = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Asks only when the permission is missing and downloads go to the external storage root,
        // which is where the AppDownload folder below lives.
        if ( PermissionChecker.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED && DownloadPathManager.getInstance( this ).getDownloadPath().equals( StorageUtil.getExternalStoragePath() ) ) {
            File file = new File( StorageUtil.getExternalStoragePath(), "AppDownload" );
            if ( file.exists() ) {
                File[] files = file.listFiles();
                if ( files != null ) {
                    // Counts the entries inside each subfolder of AppDownload, not the top-level
                    // files. The total carries across subfolders: folders with 6 and 5 entries
                    // reach 11 at the second one and trigger the request. Below 10 in total,
                    // nothing is asked and no time is stored.
                    int fileNum = 0;
                    for ( File f : files ) {
                        if ( f.isDirectory() ) {
                            File[] subFiles = f.listFiles();
                            fileNum += subFiles != null ? subFiles.length : 0;
                            if ( fileNum >= 10 ) {
                                ActivityCompat.requestPermissions(
                                        this,
                                        PERMISSION,
                                        REQUEST_STORAGE_DOWNLOAD_CODE );
                                // Storing both times with the request makes the three-day wait and
                                // the 800 ms check in onRequestPermissionsResult start from this
                                // moment.
                                PreferenceUtil.putLong( this, "storage_request_256", System.currentTimeMillis() );
                                PermissionNameResolver.onPermissionsRequested( PERMISSION );
                                updateRequestTime();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread( NewDownloadDataEvent event ) {
        // Only APK-typed data, treated as an AppEntry whose curPage is set and does not start with
        // fast_install, leads to a permission check.
        if ( event.downloadData != null && "application/vnd.android.package-archive".equals( event.downloadData.getType() ) ) {
            if ( ( (AppEntry)event.downloadData ).curPage != null && !( (AppEntry)event.downloadData ).curPage.startsWith( "fast_install" ) ) {
                requestStoragePermission();
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        switch ( requestCode ) {
            case REQUEST_STORAGE_DOWNLOAD_CODE:
            case REQUEST_STORAGE_HOME_CODE:
                PermissionNameResolver.onPermissionsResult( permissions, grantResults );
                ArrayList<String> permissionNames = new ArrayList<>();
                permissionNames.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );

                // A denial, or an empty result array, opens the deny dialog only if it arrives
                // within 800 ms of requestTimeStamp. For a stamp at t, a denial at t+500 opens it
                // and one at t+2000 ends silently. Any exception raised while showing the dialog
                // is dropped.
                if ( grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED ) {
                    if ( System.currentTimeMillis() - requestTimeStamp > 800 ) {
                        break;
                    }
                    try {
                        showPermissionDenyDialog( permissionNames );
                    } catch ( Exception e ) {
                        break;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }

    private void showPermissionDenyDialog( final ArrayList<String> permissionNames ) {
        PermissionNameResolver.showPermissionDenyDialog( this, permissionNames, new PermissionNameResolver.PermissionDenyCallback() {
            @Override
            public void onNextStep() {
                try {
                    // Opens this app's details page in system settings; if no activity handles
                    // that action, the general application list opens instead. In both cases the
                    // first permission name is then recorded through
                    // MainApplication.setCheckedPermission.
                    Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS ).setData( Uri.parse( "package:" + getPackageName() ) );
                    startActivity( intent );
                } catch ( ActivityNotFoundException e ) {
                    e.printStackTrace();
                    Intent intent = new Intent( Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS );
                    startActivity( intent );
                }
                MainApplication.setCheckedPermission(permissionNames.get(0));
            }

            @Override
            public void onUserCancel( ArrayList<String> permissionNameList ) {

            }
        } );
    }

    public void updateRequestTime() {
        requestTimeStamp = System.currentTimeMillis();
    }
}

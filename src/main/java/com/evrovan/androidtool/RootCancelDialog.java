/*
 * Dialog-style activity that receives pending package files as a parcelable list under "files" and
 * asks again about root quick setup. Each creation increments a shared-preference counter, and
 * isShowed reads that counter. Confirming enables root quick setup and root-installs each file
 * that exists. Declining, by button or back key, turns quick setup off, stores the refusal flag,
 * installs each existing file the normal way and starts StartupHelper.
 */
package com.evrovan.androidtool;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.StartupHelper;
import com.evrovan.pingbacktool.PingbackSender;

import java.io.File;
import java.util.ArrayList;

public class RootCancelDialog extends Activity implements View.OnClickListener {
    private TextView mClearView;
    private TextView mCancelView;
    private TextView mContentView;
    /**
     * Preference key for how many times this dialog was created; isShowed treats any count above 0
     * as shown.
     */
    public static final String SETTING_ROOT_CANCEL_NUMBER = "setting_root_cancel";
    public static final String SETTING_DENY_TO_NOTIFY = "setting_deny_to_notify";
    public static final String SETTING_NOT_SUPPORT_ROOT = "setting_not_support_root";

    private ArrayList<RootConfigDialog.FInfo> mFiles = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_dialog);

        mFiles = getIntent().getParcelableArrayListExtra("files");

        // Without a file list there is nothing to install, so the dialog closes before its views
        // are set up or its counter is incremented.
        if(mFiles == null) {
            finish();
            return;
        }

        mClearView = (TextView) findViewById(R.id.clear);
        mCancelView = (TextView) findViewById(R.id.cancel);
        mContentView = (TextView) findViewById(R.id.content);

        mCancelView.setText(R.string.no_prompt);
        mContentView.setText(R.string.cancel_root_dialog_content);
        ((TextView)findViewById(R.id.tips)).setVisibility(View.GONE);
        mClearView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        // Read, increment and commit. For example, a stored 0 becomes 1 on the first creation,
        // after which isShowed returns true.
        int number = PreferenceUtil.getPreferences(getApplicationContext()).getInt(SETTING_ROOT_CANCEL_NUMBER, 0);
        PreferenceUtil.getPreferences(getApplicationContext()).edit().putInt(SETTING_ROOT_CANCEL_NUMBER, ++number).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated the same as the decline button, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decline path: the order is event, quick setup off, refusal flag stored, normal install of
     * each file, startup helper started, then close.
     */
    private void onBackClick() {
        PingbackSender.onEvent("qknonotify_dlg_cancel");
        SetupHelper.getInstance().setQuickSetupEnabled(false);
        PreferenceUtil.getPreferences(getApplicationContext()).edit().putBoolean(SETTING_DENY_TO_NOTIFY, true).commit();
        setupApps(false);
        StartupHelper.start(getApplicationContext());
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.clear) {
            PingbackSender.onEvent("qknonotify_dlg_confim");
            SettingManager.setRootQuickSetup(getApplicationContext(), true);
            setupApps(true);
            finish();
        } else if(v.getId() == R.id.cancel) {
            onBackClick();
        }
    }

    /**
     * Files whose path no longer exists are skipped. autoInstall chooses rootInstall, with the
     * hint as the entry name, over the normal install call.
     */
    private void setupApps(boolean autoInstall) {
        for(RootConfigDialog.FInfo f: mFiles) {
            if (new File(f.getPath()).exists()) {
                if(autoInstall) {
                    AppEntry entry = new AppEntry();
                    entry.name = f.getHint();
                    SetupHelper.getInstance().rootInstall(entry, f.getPath(), f.getFrom());
                } else {
                    SetupHelper.getInstance().install(f.getPath(), f.getFrom(), true);
                }

            }

        }
    }

    /**
     * Reads the same counter through the application instance, so it can be called without an
     * activity.
     */
    public static boolean isShowed() {
        int number = PreferenceUtil.getPreferences(MobileTools.getInstance()).getInt(SETTING_ROOT_CANCEL_NUMBER, 0);
        return number > 0;
    }
}

/*
 * Dialog activity that offers root quick setup for package files gathered from the intents that
 * launch it. Each intent, whether at creation or through onNewIntent, may add one FInfo (path,
 * hint, source) to mFiles, so repeated launches while the activity lives build up a list.
 * Confirming enables root quick setup and root-installs the existing files. Declining installs
 * them normally while the dialog has been shown fewer than two times; after that it hands the list
 * once to RootCancelDialog. finish clears the list and reports to SetupHelper that the dialog is
 * done.
 */
package com.evrovan.androidtool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.StartupHelper;
import com.evrovan.pingbacktool.PingbackSender;

import java.io.File;
import java.util.ArrayList;

public class RootConfigDialog extends Activity implements View.OnClickListener {
    private Button mClearView;
    private Button mCancelView;

    /**
     * Counts creations of this dialog. onBackClick and getShowedTimes both read it.
     */
    public static final String SETTING_ROOT_CONFIG_NUMBER = "setting_root_config";

    /**
     * Starts empty rather than null, and each handled intent may append to it.
     */
    private ArrayList<FInfo> mFiles = new ArrayList<FInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_two_btn);

        handleIntent(getIntent());

        mClearView = (Button) findViewById(R.id.btn_right);
        mCancelView = (Button) findViewById(R.id.btn_left);

        mClearView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.quick_setup);
        ((TextView)findViewById(R.id.content)).setText(R.string.quick_setup_text);
        mCancelView.setText(R.string.talk_later);
        mClearView.setText(R.string.quick_open_now);

        // Incremented on every creation, before any user choice, so the first showing reads 1 in
        // onBackClick.
        int number = PreferenceUtil.getPreferences(getApplicationContext()).getInt(SETTING_ROOT_CONFIG_NUMBER, 0);
        PreferenceUtil.getPreferences(getApplicationContext()).edit().putInt(SETTING_ROOT_CONFIG_NUMBER, ++number).commit();
        PingbackSender.onEvent("qksetup_dlg_show");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent without "filename" adds nothing. A missing "hint" leaves the hint null and "from"
     * defaults to 0, and a path already in the list is added again.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;

        String filePath = intent.getStringExtra("filename");
        if (filePath != null) {
            String siteName = intent.getStringExtra("hint");
            int from = intent.getIntExtra("from", 0);
            mFiles.add(new FInfo(filePath, siteName, from));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackClick() {
        PingbackSender.onEvent("qksetup_dlg_cancel");

        int number = PreferenceUtil.getPreferences(getApplicationContext()).getInt(SETTING_ROOT_CONFIG_NUMBER, 0);
        // Tracing the count: on the first showing it is 1, so the files install normally. From the
        // second showing on, the list goes to RootCancelDialog only if that dialog was never
        // shown; otherwise nothing is installed and this dialog just closes.
        if(number < 2){
            SetupHelper.getInstance().setQuickSetupEnabled(false);
            setupApps(false);
            StartupHelper.start(getApplicationContext());
        } else if(!RootCancelDialog.isShowed()) {
            Intent intent = new Intent(getApplicationContext(), RootCancelDialog.class);
            intent.putParcelableArrayListExtra("files", mFiles);
            // The activity is started from the application context, so it needs the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_right) {
            PingbackSender.onEvent("qksetup_dlg_confim");
            SettingManager.setRootQuickSetup(getApplicationContext(), true);
            setupApps(true);
            finish();
        } else if(v.getId() == R.id.btn_left) {
            onBackClick();
        }
    }

    private void setupApps(boolean autoInstall) {
        for(FInfo f: mFiles) {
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
     * Every close path (confirm, decline or back) marks the dialog finished in SetupHelper and
     * empties the file list.
     */
    @Override
    public void finish() {
        super.finish();
        SetupHelper.getInstance().setDialogFinished(true);
        mFiles.clear();
    }

    /**
     * Returns how many times the dialog has been created, 0 if never.
     */
    public static int getShowedTimes() {
        return PreferenceUtil.getPreferences(MobileTools.getInstance()).getInt(SETTING_ROOT_CONFIG_NUMBER, 0);
    }

    /**
     * Parcelable holder for one file path, its hint and its source value, so a list of them can be
     * passed to RootCancelDialog.
     */
    public static class FInfo implements Parcelable
    {
        private String path;
        private String hint;
        private int from;

        public FInfo(String path, String hint, int from) {
            this.path = path;
            this.hint = hint;
            this.from = from;
        }

        public String getPath() {
            return path;
        }

        public String getHint() {
            return hint;
        }

        public int getFrom() {
            return from;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Null strings are written as empty strings, so after a round trip a null path or hint
            // comes back as "".
            dest.writeString(path == null ? "" : path);
            dest.writeString(hint == null ? "" : hint);
            dest.writeInt(from);

        }

        /**
         * The static CREATOR field is what Parcelable needs to rebuild FInfo lists, such as the
         * one read by getParcelableArrayListExtra.
         */
        public static final Parcelable.Creator<FInfo> CREATOR = new Parcelable.Creator<FInfo>() {
            @Override
            public FInfo createFromParcel(Parcel source) {
                return fromParcel(source);
            }

            @Override
            public FInfo[] newArray(int size) {
                return newArrayOf(size);
            }

            public FInfo fromParcel(Parcel parcel) {
                // Reads the fields in the same order they are written: path, hint, from.
                return new FInfo(parcel.readString(), parcel.readString(), parcel.readInt());
            }

            public FInfo[] newArrayOf(int length) {
                return new FInfo[length];
            }
        };
    }

}

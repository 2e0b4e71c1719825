package com.evrovan.androidtool.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.search.SearchHotWords;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;

import java.lang.ref.WeakReference;

/** Main-screen pop-up state: entry source, rotating search hint while visible, and the pending self-update offer. */
public class PopStateHelper {

    /** Message: reload the hot words if they are old. */
    public static final int MSG_REFRESH_HOT_WORDS = 47;
    /** Message: start rotating the search hint. */
    public static final int MSG_SWITCH_HINT = 790;

    private static final long SWITCH_INTERVAL = 5000;
    private static final String KEY_IGNORED_VERSION = "self_update_ignored_version";

    /** The self-update offer read from preferences, kept until the app exits. */
    public static SelfUpdateInfo selfUpdateInfo;

    public interface PopStateListener {
        /** Called to show the next search hint. */
        void onSwitch();
    }

    public interface DownloadAction {
        void onConfirm();
    }

    public interface CancelAction {
        void onCancel();
    }

    private static PopStateHelper sInstance;

    private int mPopState;
    private boolean mVisible = true;
    private boolean mShowing;
    private PopStateListener mListener;
    private WeakReference<Activity> mActivity;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_HOT_WORDS:
                    SearchHotWords.getInstance().refresh(false);
                    break;
                case MSG_SWITCH_HINT:
                    removeMessages(MSG_SWITCH_HINT);
                    if (mShowing && mVisible && mListener != null) {
                        mListener.onSwitch();
                    }
                    if (mShowing) {
                        sendEmptyMessageDelayed(MSG_SWITCH_HINT, SWITCH_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static synchronized PopStateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PopStateHelper();
        }
        return sInstance;
    }

    public void setPopState(int state) {
        mPopState = state;
    }

    public int getPopState() {
        return mPopState;
    }

    public int getState() {
        return mPopState;
    }

    public void register(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /** Binds the main screen and returns the main-thread handler it posts its work to. */
    public Handler attach(Activity activity) {
        register(activity);
        return mHandler;
    }

    public void setListener(PopStateListener listener) {
        mListener = listener;
        if (listener == null) {
            mHandler.removeMessages(MSG_SWITCH_HINT);
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void show() {
        mShowing = true;
        if (!mHandler.hasMessages(MSG_SWITCH_HINT)) {
            mHandler.sendEmptyMessageDelayed(MSG_SWITCH_HINT, SWITCH_INTERVAL);
        }
    }

    public void hide() {
        mShowing = false;
        mHandler.removeMessages(MSG_SWITCH_HINT);
    }

    /**
     * A self-update offer: version code (nvc), download url (nvu), version name (nvs) and
     * description (nvd). Confirming downloads the new version; cancelling skips this version.
     */
    public class SelfUpdateInfo {

        public final String versionCode;
        public final String url;
        public final String versionName;
        public final String message;
        public DownloadAction downloadAction;
        public CancelAction cancelAction;

        public SelfUpdateInfo(String nvc, String nvu, String nvs, String nvd) {
            versionCode = nvc;
            url = nvu;
            versionName = nvs;
            message = nvd;
            if (url != null && url.length() > 0) {
                downloadAction = new DownloadAction() {
                    @Override
                    public void onConfirm() {
                        download();
                    }
                };
            }
            cancelAction = new CancelAction() {
                @Override
                public void onCancel() {
                    Context context = context();
                    if (context != null) {
                        PreferenceUtil.putString(context, KEY_IGNORED_VERSION, versionCode);
                    }
                }
            };
        }

        private void download() {
            Context context = context();
            if (context == null) {
                return;
            }
            AppEntry entry = new AppEntry();
            entry.packagename = context.getPackageName();
            entry.name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            entry.downloadurl = url;
            entry.version = versionName;
            try {
                entry.versioncode = Integer.parseInt(versionCode.trim());
            } catch (Exception e) {
            }
            DownloadManager.getInstance().add(entry, null);
            Utils.showToast(context, "正在下载新版本", Toast.LENGTH_SHORT);
        }

        private Context context() {
            Activity activity = mActivity == null ? null : mActivity.get();
            return activity == null ? null : activity.getApplicationContext();
        }
    }
}

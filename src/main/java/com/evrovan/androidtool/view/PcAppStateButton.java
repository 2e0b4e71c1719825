package com.evrovan.androidtool.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntry;

/** Rewarded-app button of the personal center: downloads the app, then opens it, then collects its coins. */
public class PcAppStateButton extends AppStateButton {

    /** Reward status 2: the app was opened from here and its coins can be collected. */
    private static final int STATUS_OPENED = 2;
    /** Reward status 3: the coins have been collected. */
    private static final int STATUS_RECEIVED = 3;

    public interface Callback {
        /** Reward status of the button's app: 0 not done, 2 opened, 3 coins collected. */
        int getRelatedAppStatus(PcAppStateButton btn);

        void onOpenAppSuccess(PcAppStateButton btn);

        void onClickReceiveCoinBtn(PcAppStateButton btn);

        /** Whether a new download may start; false when today's task limit is reached. */
        boolean tryDownload(PcAppStateButton btn);

        void onSaveClickTime(PcAppStateButton btn);
    }

    private Callback callback;

    public PcAppStateButton(Context context) {
        super(context);
    }

    public PcAppStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PcAppStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void bindApp(AppEntry entry, DownloadProgressView progress) {
        bindEntry(entry, progress);
    }

    private boolean isAppInstalled() {
        return appEntry != null && LocalPackageManager.getInstance().isInstalled(appEntry.packagename);
    }

    @Override
    public void onClick(View v) {
        if (appEntry == null) {
            return;
        }
        if (isAppInstalled() && callback != null) {
            int status = callback.getRelatedAppStatus(this);
            if (status == STATUS_RECEIVED) {
                return;
            }
            if (status == STATUS_OPENED) {
                callback.onClickReceiveCoinBtn(this);
                return;
            }
            Intent launch = getContext().getPackageManager().getLaunchIntentForPackage(appEntry.packagename);
            if (launch != null) {
                callback.onSaveClickTime(this);
                getContext().startActivity(launch);
                callback.onOpenAppSuccess(this);
            }
            return;
        }
        // Only a download that has not started yet counts against the daily limit.
        if (callback != null && presenter != null && presenter.status == AppButtonPresenter.STATE_IDLE) {
            if (!callback.tryDownload(this)) {
                return;
            }
            callback.onSaveClickTime(this);
        }
        super.onClick(v);
    }

    @Override
    public void onStateChanged(int from, int to, Object obj, AppEntry entry) {
        super.onStateChanged(from, to, obj, entry);
        if (to != AppButtonPresenter.STATE_OPEN || callback == null) {
            return;
        }
        int status = callback.getRelatedAppStatus(this);
        if (status == STATUS_RECEIVED) {
            setState("已领取", STATE_DISABLED);
        } else if (status == STATUS_OPENED) {
            setState("领取", STATE_INSTALL);
        }
    }
}

package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.interfaces.MessageHandleListener;
import com.evrovan.androidtool.model.AppEntry;

/** Download button that shows and drives one app's install and download state through an AppButtonPresenter. */
public class AppStateButton extends DummyAppStateButton implements AppButtonPresenter.StatusListener,
        View.OnClickListener {

    protected AppButtonPresenter presenter;
    protected AppEntry appEntry;
    private DownloadProgressView progressView;
    private int animateViewId;
    private MessageHandleListener messageHandleListener;

    public AppStateButton(Context context) {
        this(context, null);
    }

    public AppStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(this);
    }

    public void setAppEntry(AppEntry entry) {
        bindEntry(entry, null);
    }

    public void bind(AppEntry entry, DownloadProgressView progress) {
        bindEntry(entry, progress);
    }

    /**
     * Binds the button, and the optional progress view, to entry. A previous binding stops
     * receiving download updates.
     */
    public void bindEntry(AppEntry entry, DownloadProgressView progress) {
        if (presenter != null) {
            presenter.unbindEntry();
        }
        if (progressView != null && progressView != progress) {
            progressView.hideProgress();
        }
        progressView = progress;
        appEntry = entry;
        if (entry == null) {
            presenter = null;
            return;
        }
        presenter = new AppButtonPresenter(getContext(), entry);
        // Setting the listener reports the current state at once.
        presenter.setStatusListener(this);
    }

    /** Re-reads the package and download state of the bound app. */
    public void refreshState() {
        if (presenter != null) {
            presenter.refreshState();
        }
    }

    /** Id of a view in the same row (usually the icon) that pulses when a download starts. */
    public void setAnimateViewId(int id) {
        animateViewId = id;
    }

    public void setOnMessageHandleListener(MessageHandleListener listener) {
        messageHandleListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        int before = presenter.status;
        presenter.onClick(v);
        if (before != presenter.status && presenter.status == AppButtonPresenter.STATE_DOWNLOADING) {
            animateStart();
        }
        if (messageHandleListener != null) {
            messageHandleListener.onMessageHandle();
        }
    }

    private void animateStart() {
        if (animateViewId == 0) {
            return;
        }
        View target = null;
        ViewParent parent = getParent();
        while (parent instanceof View && target == null) {
            target = ((View) parent).findViewById(animateViewId);
            parent = parent.getParent();
        }
        if (target == null) {
            return;
        }
        final View icon = target;
        icon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshState();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.unbindEntry();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onStateChanged(int from, int to, Object obj, AppEntry entry) {
        if (entry != appEntry && (entry == null || !entry.equals(appEntry))) {
            return;
        }
        if (to == AppButtonPresenter.STATE_DOWNLOADING) {
            int percent = toPercent(obj);
            if (percent < 0 && presenter != null) {
                percent = presenter.getProgressPercent();
            }
            percent = Math.max(0, percent);
            setProgress(percent);
            if (progressView != null) {
                progressView.showProgress(percent);
            }
            return;
        }
        if (progressView != null) {
            progressView.hideProgress();
        }
        switch (to) {
            case AppButtonPresenter.STATE_IDLE:
                setText(R.string.btn_download);
                break;
            case AppButtonPresenter.STATE_READY:
            case AppButtonPresenter.STATE_STARTED:
                setState(getResources().getString(R.string.btn_waiting), STATE_WAITING);
                break;
            case AppButtonPresenter.STATE_PAUSED:
                setState(getResources().getString(R.string.btn_continue), STATE_INSTALL);
                break;
            case AppButtonPresenter.STATE_INSTALL:
            case AppButtonPresenter.STATE_UPDATE_PENDING:
                setState(getResources().getString(R.string.btn_install), STATE_INSTALL);
                break;
            case AppButtonPresenter.STATE_FAILED:
                setState(getResources().getString(R.string.btn_retry), STATE_NORMAL);
                break;
            case AppButtonPresenter.STATE_UPDATE:
            case AppButtonPresenter.STATE_QUEUED:
            case AppButtonPresenter.STATE_CHANGED:
                setState(getResources().getString(R.string.btn_update), STATE_INSTALL);
                break;
            case AppButtonPresenter.STATE_OPEN:
                setState(getResources().getString(R.string.btn_open), STATE_INSTALL);
                break;
            case AppButtonPresenter.STATE_EXTRA:
                setState(getResources().getString(R.string.btn_installed), STATE_DISABLED);
                break;
            default:
                break;
        }
    }

    private static int toPercent(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj != null) {
            try {
                return (int) Float.parseFloat(obj.toString());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onWaitingStart() {
    }
}

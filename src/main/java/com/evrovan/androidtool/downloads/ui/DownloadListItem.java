package com.evrovan.androidtool.downloads.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.downloads.DownloadEntry;
import com.evrovan.androidtool.downloads.DownloadListener;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ProgressUtils;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.SetupHelper;

import java.io.File;

/**
 * One row of the download list: icon, name, progress and the action for the task's state. A tap
 * on the row marks it and shows its delete button. State changes ask the list to refresh (message
 * 9); a deleted row asks to be removed (message 5).
 */
public class DownloadListItem extends LinearLayout implements View.OnClickListener {

    private static final int MSG_REMOVE = 5;
    private static final int MSG_REFRESH = 9;
    private static final int MSG_MARK = 11;

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView statusView;
    private final ProgressBar progressBar;
    private final Button actionButton;
    private final Button deleteButton;

    private Handler handler;
    private DownloadAdapter.DownloadItem item;

    public DownloadListItem(Context context) {
        this(context, null);
    }

    public DownloadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(10);
        setPadding(pad, pad, pad, pad);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(48), dp(48)));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        LayoutParams middleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        middleParams.leftMargin = pad;
        middleParams.rightMargin = pad;
        addView(middle, middleParams);

        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        middle.addView(nameView);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        middle.addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(4)));

        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        middle.addView(statusView);

        actionButton = new Button(context);
        actionButton.setOnClickListener(this);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        deleteButton = new Button(context);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(GONE);
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Shows the item and listens to its task. The listener is kept on the item, so the adapter can
     * detach it when the row goes away.
     */
    public void bindItem(DownloadAdapter.DownloadItem newItem) {
        item = newItem;
        if (newItem.observer == null) {
            newItem.observer = new RowListener(newItem);
        } else if (newItem.observer instanceof RowListener) {
            ((RowListener) newItem.observer).row = this;
        }
        DownloadManager.getInstance().addObserver(newItem.task.entry, newItem.observer);
        render();
    }

    private void render() {
        DownloadManager.DownloadTask task = item.task;
        DownloadEntry entry = task.entry;
        nameView.setText(entry.getName());
        if (item.thumbnail != null) {
            iconView.setImageBitmap(item.thumbnail);
        } else if (entry instanceof AppEntry && !TextUtils.isEmpty(((AppEntry) entry).icon)) {
            Glide.with(getContext()).load(((AppEntry) entry).icon).into(iconView);
        } else {
            iconView.setImageDrawable(null);
        }
        deleteButton.setVisibility(item.marked ? VISIBLE : GONE);
        int percent = ProgressUtils.getPercent(task.getTotalSize(), task.getCurrentSize());
        progressBar.setProgress(percent);
        progressBar.setVisibility(task.status == DownloadManager.STATUS_SUCCESS ? GONE : VISIBLE);
        actionButton.setEnabled(true);
        switch (task.status) {
            case DownloadManager.STATUS_WAITING:
                statusView.setText(R.string.btn_waiting);
                actionButton.setText("暂停");
                break;
            case DownloadManager.STATUS_RUNNING:
                statusView.setText(sizeText(task) + "  " + percent + "%");
                actionButton.setText("暂停");
                break;
            case DownloadManager.STATUS_PAUSED:
                statusView.setText(sizeText(task));
                actionButton.setText(R.string.btn_continue);
                break;
            case DownloadManager.STATUS_FAILED:
                statusView.setText(sizeText(task));
                actionButton.setText(R.string.btn_retry);
                break;
            case DownloadManager.STATUS_SUCCESS:
                statusView.setText(Formatter.formatFileSize(getContext(), task.getTotalSize()));
                actionButton.setText(isApk(entry) && !item.installed ? R.string.btn_install : R.string.btn_open);
                break;
            default:
                statusView.setText("");
                actionButton.setText(R.string.btn_download);
                break;
        }
    }

    private String sizeText(DownloadManager.DownloadTask task) {
        return Formatter.formatFileSize(getContext(), task.getCurrentSize()) + "/"
                + Formatter.formatFileSize(getContext(), task.getTotalSize());
    }

    private static boolean isApk(DownloadEntry entry) {
        return DownloadEntry.MIME_APK.equalsIgnoreCase(entry.getType());
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        if (v == actionButton) {
            onAction();
        } else if (v == deleteButton) {
            DownloadManager.getInstance().delete(item.task.entry);
            send(MSG_REMOVE, item);
        } else {
            send(MSG_MARK, item);
        }
    }

    private void onAction() {
        DownloadManager manager = DownloadManager.getInstance();
        DownloadManager.DownloadTask task = item.task;
        DownloadEntry entry = task.entry;
        switch (task.status) {
            case DownloadManager.STATUS_WAITING:
            case DownloadManager.STATUS_RUNNING:
                manager.pause(entry);
                break;
            case DownloadManager.STATUS_PAUSED:
                manager.resume(entry, item.observer);
                break;
            case DownloadManager.STATUS_FAILED:
                manager.retry(entry, item.observer);
                break;
            case DownloadManager.STATUS_SUCCESS:
                openFinished(task);
                break;
            default:
                manager.add(entry, item.observer);
                break;
        }
        send(MSG_REFRESH, null);
    }

    private void openFinished(DownloadManager.DownloadTask task) {
        DownloadEntry entry = task.entry;
        Context context = getContext();
        if (isApk(entry)) {
            if (item.installed) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(entry.getPname());
                if (launch != null) {
                    context.startActivity(launch);
                }
            } else if (entry instanceof AppEntry) {
                SetupHelper.getInstance().installApk((AppEntry) entry, task.filePath, true, 1);
            }
            return;
        }
        try {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.fromFile(new File(task.filePath)), "image/*");
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            msg.sendToTarget();
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Updates the row while it still shows this item; state changes refresh the whole list.
     */
    private class RowListener implements DownloadListener {
        private final DownloadAdapter.DownloadItem owner;
        private DownloadListItem row = DownloadListItem.this;

        RowListener(DownloadAdapter.DownloadItem owner) {
            this.owner = owner;
        }

        private void changed() {
            if (row.item == owner) {
                row.render();
            }
            send(MSG_REFRESH, null);
        }

        @Override
        public void onReady() {
            changed();
        }

        @Override
        public void onStart() {
            changed();
        }

        @Override
        public void onPause() {
            changed();
        }

        @Override
        public void onResume() {
            changed();
        }

        @Override
        public void onProgress(long total, long current) {
            if (row.item == owner) {
                row.render();
            }
        }

        @Override
        public void onComplete(String path) {
            changed();
        }

        @Override
        public void onError(Exception e) {
            changed();
        }

        @Override
        public void onCancel() {
            send(MSG_REMOVE, owner);
        }
    }
}

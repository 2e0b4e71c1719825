package com.evrovan.androidtool;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.downloads.DownloadEntry;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.PcDownloadEntry;

import java.util.List;

/**
 * Shown on exit when downloaded apps are still not installed: install them, open the download
 * list, or leave.
 */
public class InstallRemindDialog {

    public interface InstallRemindListener {
        void onOpenDownload();

        void onReinstall();

        void onIgnore();
    }

    private final Context mContext;
    private final List<DownloadManager.DownloadTask> mTasks;
    private Dialog mDialog;

    public InstallRemindDialog(Context context, List<DownloadManager.DownloadTask> tasks) {
        mContext = context;
        mTasks = tasks;
    }

    public void show(final InstallRemindListener listener) {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_confirm_common);
        ((TextView) mDialog.findViewById(R.id.dialog_title)).setText("还有应用未安装");
        ((TextView) mDialog.findViewById(R.id.dialog_content)).setText(buildMessage());
        Button ignore = (Button) mDialog.findViewById(R.id.dialog_btn_left);
        Button open = (Button) mDialog.findViewById(R.id.dialog_btn_middle);
        Button install = (Button) mDialog.findViewById(R.id.dialog_btn_right);
        ignore.setText("退出");
        open.setText("查看");
        open.setVisibility(View.VISIBLE);
        install.setText("安装");
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onIgnore();
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onOpenDownload();
            }
        });
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onReinstall();
            }
        });
        mDialog.show();
    }

    /**
     * Takes effect on a dialog already shown.
     */
    public void setWidth(int width) {
        if (mDialog == null || mDialog.getWindow() == null) {
            return;
        }
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
    }

    private String buildMessage() {
        StringBuilder names = new StringBuilder();
        int count = 0;
        for (DownloadManager.DownloadTask task : mTasks) {
            String name = getName(task.entry);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (count < 3) {
                if (count > 0) {
                    names.append("、");
                }
                names.append(name);
            }
            count++;
        }
        if (count > 3) {
            names.append("等").append(count).append("个应用");
        }
        return names.append("已下载完成，尚未安装，现在安装吗？").toString();
    }

    private static String getName(DownloadEntry entry) {
        if (entry instanceof AppEntry) {
            return ((AppEntry) entry).name;
        } else if (entry instanceof PcDownloadEntry) {
            return ((PcDownloadEntry) entry).name;
        }
        return null;
    }
}

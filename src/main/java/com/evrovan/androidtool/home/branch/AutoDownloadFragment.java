package com.evrovan.androidtool.home.branch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.model.BookAppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar above the bottom navigation telling that booked games started downloading on Wi-Fi, with
 * a way to the download list.
 */
public class AutoDownloadFragment extends DialogFragment {

    public interface DismissCallback {
        void onDismiss();
    }

    private String mCurPage;
    private int mBottomOffset;
    private final List<BookAppEntity> mApps = new ArrayList<BookAppEntity>();
    private DismissCallback mCallback;

    public static AutoDownloadFragment newInstance(String curPage, int bottomOffset, List<BookAppEntity> apps,
                                                   DismissCallback callback) {
        AutoDownloadFragment fragment = new AutoDownloadFragment();
        fragment.mCurPage = curPage;
        fragment.mBottomOffset = bottomOffset;
        if (apps != null) {
            fragment.mApps.addAll(apps);
        }
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is not kept across a re-creation; such a copy closes at once.
        if (mApps.isEmpty()) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_download);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The page behind stays usable while the bar is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.y = mBottomOffset;
            window.setAttributes(lp);
        }
        ((TextView) dialog.findViewById(R.id.auto_download_text)).setText(buildText());
        dialog.findViewById(R.id.auto_download_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                intent.putExtra("refer_page", mCurPage);
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });
        dialog.findViewById(R.id.auto_download_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    private String buildText() {
        StringBuilder sb = new StringBuilder();
        if (!mApps.isEmpty()) {
            sb.append(mApps.get(0).name);
            if (mApps.size() > 1) {
                sb.append("等").append(mApps.size()).append("款游戏");
            }
        }
        return sb.append("已在WIFI下为您自动下载").toString();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCallback != null) {
            DismissCallback callback = mCallback;
            mCallback = null;
            callback.onDismiss();
        }
    }
}

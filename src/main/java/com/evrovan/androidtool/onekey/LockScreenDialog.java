/*
 * Builds a bottom-anchored, full-width, cancelable dialog from the lock-screen layout as soon as
 * it is constructed, and routes both buttons through one click handler: the open button is
 * forwarded to the listener given to setOkClickListen and the cancel button closes the dialog.
 */
package com.evrovan.androidtool.onekey;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.view.CustomDialog;

public class LockScreenDialog implements View.OnClickListener {
    private Activity activity;
    private CustomDialog dialog;
    private TextView openButton;
    private TextView cancelButton;

    private View.OnClickListener okClickListener;

    public LockScreenDialog(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_lockscreen_manage, null);
        dialog = new CustomDialog(activity, R.style.DialogStyle, dialogView);
        dialog.setFullWidth(true);
        dialog.setPosition(Gravity.BOTTOM, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setWindowAnimation(R.style.AppAnimBottom);

        openButton = (TextView) dialogView.findViewById(R.id.btn_open);
        cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
        openButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOkClickListen(View.OnClickListener listen) {
        this.okClickListener = listen;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Does the same as dismiss; the cancel button goes through this method.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_open:
                if (okClickListener != null) {
                    // The dialog stays open here; closing it after the open button is up to the
                    // listener, and with no listener the click does nothing.
                    okClickListener.onClick(view);
                }
                break;
            case R.id.btn_cancel:
                cancel();
                break;
        }
    }
}

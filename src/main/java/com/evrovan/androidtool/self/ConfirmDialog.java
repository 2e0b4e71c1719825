package com.evrovan.androidtool.self;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.R;

/**
 * Confirm dialog built from a DialogEntry: title, message, a confirm ("download") button and a
 * cancel button. A button without its own listener just closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    private DialogEntry mEntry;
    private View.OnClickListener mDownloadListener;
    private View.OnClickListener mCancelListener;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mDownloadButton;
    private Button mCancelButton;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_common);
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mMessageView = (TextView) findViewById(R.id.dialog_content);
        // Cancel on the left, confirm on the right.
        mCancelButton = (Button) findViewById(R.id.dialog_btn_left);
        mDownloadButton = (Button) findViewById(R.id.dialog_btn_right);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mDownloadListener != null) {
                    mDownloadListener.onClick(v);
                }
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
            }
        });
        applyEntry();
    }

    public void setEntry(DialogEntry entry) {
        mEntry = entry;
        applyEntry();
    }

    public void setDownloadClickListener(View.OnClickListener listener) {
        mDownloadListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    /**
     * Text shown under the title; subclasses may add to the entry's message.
     */
    protected CharSequence getMessage(DialogEntry entry) {
        return entry.message;
    }

    protected void applyEntry() {
        if (mTitleView == null || mEntry == null) {
            return;
        }
        mTitleView.setText(mEntry.title);
        mTitleView.setVisibility(mEntry.title == null || mEntry.title.length() == 0 ? View.GONE : View.VISIBLE);
        mMessageView.setText(getMessage(mEntry));
        mDownloadButton.setText(mEntry.downloadtext);
        mCancelButton.setText(mEntry.canceltext);
    }
}

package com.evrovan.androidtool.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.R;

/**
 * Two-button confirm dialog: title, content, and left/right buttons reported to a ConfirmListener.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    private final ConfirmListener mListener;
    private CharSequence mTitle;
    private CharSequence mContent;
    private CharSequence mLeftText;
    private CharSequence mRightText;
    private TextView mTitleView;
    private TextView mContentView;
    private Button mLeftButton;
    private Button mRightButton;

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_common);
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mContentView = (TextView) findViewById(R.id.dialog_content);
        mLeftButton = (Button) findViewById(R.id.dialog_btn_left);
        mRightButton = (Button) findViewById(R.id.dialog_btn_right);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLeftBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        applyTexts();
    }

    /**
     * Same as setContent.
     */
    public void setTexts(CharSequence title, CharSequence content, CharSequence leftText, CharSequence rightText) {
        setContent(title, content, leftText, rightText);
    }

    public void setContent(CharSequence title, CharSequence content, CharSequence leftText, CharSequence rightText) {
        mTitle = title;
        mContent = content;
        mLeftText = leftText;
        mRightText = rightText;
        applyTexts();
    }

    private void applyTexts() {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(mTitle == null || mTitle.length() == 0 ? View.GONE : View.VISIBLE);
        mContentView.setText(mContent);
        mLeftButton.setText(mLeftText);
        mRightButton.setText(mRightText);
    }
}

package com.evrovan.androidtool.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.TopicDetailsActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.home.branch.GiftDetailsActivity;
import com.evrovan.androidtool.model.WidgetEntity;

/**
 * Pop-up picture of a home widget. A tap opens what the widget points at (1 app, 2 web page,
 * 3 gift, 4 topic); closing it in any way tells the PopUpDismissListener.
 */
public class PopUpWidgetFragment extends DialogFragment {

    public interface PopUpDismissListener {
        void onDismiss(WidgetEntity widgetEntity);
    }

    private WidgetEntity mEntity;
    private String mCurPage;
    private Bitmap mBitmap;
    private PopUpDismissListener mListener;

    public static PopUpWidgetFragment newInstance(WidgetEntity entity, String curPage, Bitmap bitmap,
                                                  PopUpDismissListener listener) {
        PopUpWidgetFragment fragment = new PopUpWidgetFragment();
        fragment.mEntity = entity;
        fragment.mCurPage = curPage;
        fragment.mBitmap = bitmap;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entity and bitmap are not kept across a re-creation; such a copy closes at once.
        if (mEntity == null || mBitmap == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_widget);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView image = (ImageView) dialog.findViewById(R.id.popup_image);
        if (mBitmap != null) {
            image.setImageBitmap(mBitmap);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget();
                dismissAllowingStateLoss();
            }
        });
        dialog.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    private void openTarget() {
        Activity activity = getActivity();
        if (activity == null || mEntity == null) {
            return;
        }
        String referPage = mCurPage + "_popup";
        Intent intent = null;
        switch (mEntity.type) {
            case 1:
                if (mEntity.appInfo != null) {
                    intent = new Intent(activity, AppDetailsActivity.class);
                    intent.putExtra("app_entry", mEntity.appInfo.toAppEntry());
                }
                break;
            case 2:
                intent = new Intent(activity, WebPushActivity.class);
                intent.putExtra("url", mEntity.webUrl);
                intent.putExtra("title", mEntity.title);
                intent.putExtra("from", referPage);
                break;
            case 3:
                intent = new Intent(activity, GiftDetailsActivity.class);
                intent.putExtra("app_pid", mEntity.webUrl);
                break;
            case 4:
                try {
                    intent = new Intent(activity, TopicDetailsActivity.class);
                    intent.putExtra("topic_id", Long.valueOf(mEntity.webUrl));
                    intent.putExtra("topic_name", mEntity.title);
                } catch (NumberFormatException e) {
                    intent = null;
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra("refer_page", referPage);
            startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null && mEntity != null) {
            PopUpDismissListener listener = mListener;
            mListener = null;
            listener.onDismiss(mEntity);
        }
    }
}

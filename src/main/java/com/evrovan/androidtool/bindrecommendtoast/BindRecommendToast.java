/*
 * Shows a small, non-modal dialog at the bottom of the screen that recommends one app, taken from
 * a BindedRecDataEntity that newInstance stores in the fragment arguments. onCreateView inflates
 * and finds the views. onViewCreated reads the entity, handles the back key, lets touches outside
 * pass through, fills the views and reports the shown app. onStart sizes and places the window
 * once. A Handler dismisses the toast 5 seconds after binding, or 3 seconds after a tap, which
 * also starts the app's download. Pausing or destroying clears pending messages and resets the
 * manager's isRequesting flag so another toast can be requested.
 */
package com.evrovan.androidtool.bindrecommendtoast;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appbinded.BindedRecDataEntity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.util.Constants;
import com.evrovan.androidtool.util.RoundedCornersTransformation;
import com.evrovan.pingbacktool.PingbackTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindRecommendToast extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the entity and onViewCreated reads it back.
     */
    private static final String KEY_APP_INFO = "app_info";
    /**
     * Both message codes lead to the same dismissal in DismissHandler; they differ only in the
     * delay that scheduled them.
     */
    private static final int MSG_AUTO_EXIT = 0;
    private static final int MSG_EXIT_AFTER_CLICK_ = 1;

    private BindedRecDataEntity mAppEntity;
    private ImageView mIconIv;
    private TextView mNameTv;
    private TextSwitcher mDescTs;
    private ImageView mDownloadIconIv;
    private Context mContext;
    /**
     * Created with the fragment, so the no-arg Handler binds to the Looper of the thread that
     * constructs the fragment.
     */
    private DismissHandler mHandler = new DismissHandler();
    /**
     * Guards onStart so the window layout is applied only on the first start.
     */
    private boolean isShow = false;
    /**
     * Makes onClick act once, so repeated taps neither queue a second download nor send duplicate
     * events.
     */
    private boolean isClick = false;

    public BindRecommendToast() {
    }

    /**
     * The entity goes into the arguments Bundle so the framework can restore it if it re-creates
     * the fragment; it must therefore be Parcelable.
     */
    public static BindRecommendToast newInstance(BindedRecDataEntity entity) {
        BindRecommendToast fragment = new BindRecommendToast();
        Bundle args = new Bundle();
        args.putParcelable(KEY_APP_INFO, entity);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for initData, which needs the application context for Glide.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog content is set, which is why this
        // runs here. The empty BitmapDrawable gives a transparent window, so only the layout's own
        // background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());

        getDialog().getWindow().setWindowAnimations(R.style.bind_recommend_toast_animation_style);
        // Touching outside does not cancel the dialog; once FLAG_NOT_TOUCH_MODAL is set, those
        // touches reach the activity instead.
        getDialog().setCanceledOnTouchOutside(false);

        View rootView = inflater.inflate(R.layout.layout_bind_recommend_toast, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The entity is read after initView, so initView must not use it. initData skips binding
        // when it is null.
        mAppEntity = getArguments().getParcelable(KEY_APP_INFO);
        // Consumes the back key on ACTION_DOWN and dismisses with state loss allowed, so this
        // works even after the activity has saved its state.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
        // The flags are changed in a posted runnable so they apply once the view is attached. The
        // runnable re-checks the dialog and window because the toast may already be gone when it
        // runs.
        getView().post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = getDialog();
                if (dialog == null) {
                    return;
                }
                Window window = dialog.getWindow();
                if (window == null) {
                    return;
                }
                // let touches outside the toast reach the activity below
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                // Together with dimAmount 0 in onStart, this leaves the activity behind undimmed.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getView().invalidate();
            }
        });
        // initData binds the views and starts the 5 s auto-dismiss. The shown app is then reported
        // as a one-element list under the bind-recommend URL.
        initData();
        List<AppEntry> displayedAppList = new ArrayList<>();
        displayedAppList.add(mAppEntity.generateAppEntry());
        PBReporter.reportShownApps(displayedAppList, Constants.URL_BIND_RECOMMEND);
    }

    private void initView(View parent) {
        mIconIv = (ImageView) parent.findViewById(R.id.iv_icon);
        mNameTv = (TextView) parent.findViewById(R.id.tv_name);
        mDescTs = (TextSwitcher) parent.findViewById(R.id.ts_desc);
        mDownloadIconIv = (ImageView) parent.findViewById(R.id.iv_download);

        // The whole root is the click target, so a tap anywhere on the toast calls onClick.
        parent.setOnClickListener(this);
    }

    private void initData() {
        if (mAppEntity == null) {
            return;
        }
        // Loading with the application context scopes the Glide request to the app rather than to
        // this fragment. The icon is center-cropped, then corner-rounded with radius 8.
        Glide.with(mContext.getApplicationContext()).load(mAppEntity.icon)
                .placeholder(R.drawable.app_placeholder)
                .transform(
                        new CenterCrop(),
                        new RoundedCornersTransformation(mContext.getApplicationContext(), 8)
                )
                .into(mIconIv);
        mNameTv.setText(mAppEntity.name);
        // The factory builds both children of the TextSwitcher. Each starts with short_desc on one
        // ellipsized line at 10dip, in white at alpha 0xbf (about 75% opacity).
        mDescTs.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(0xbfffffff);
                textView.setText(mAppEntity.short_desc);
                return textView;
            }
        });
        // Auto-dismiss after 5000 ms unless a click replaces this message.
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_EXIT, 5000);
    }

    @Override
    public void onClick(View view) {
        if (isClick) {
            return;
        }
        isClick = true;
        Map<String, String> params = new HashMap<>();
        // Sends the click event with the appid.
        params.put("appid", mAppEntity.appid);
        PingbackTool.sendEvent("bind_recommend_toast_click", params);

        ((TextView)mDescTs.getNextView()).setTextColor(0xbfff9b26);
        // The switcher's next view is recolored to orange before setText swaps it in, so the
        // "downloading" text appears in the new color while the outgoing view keeps the old one.
        mDownloadIconIv.setImageResource(R.drawable.icon_download_recommend_toast);
        mDescTs.setText(getString(R.string.bind_recommend_toast_downloading));

        // add download
        DownloadManager.getInstance().add(mAppEntity.generateAppEntry(), null);

        // Long.valueOf parses the appid; a non-numeric appid throws NumberFormatException here,
        // after the download has been added.
        PBReporter.reportDownloadClick("BindRec", Long.valueOf(mAppEntity.appid).longValue(), mAppEntity.packagename);

        // Drops the pending 5 s auto-exit and schedules a 3 s dismissal, so the downloading state
        // stays visible briefly.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MSG_EXIT_AFTER_CLICK_, 3000);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShow) {
            return;
        }
        isShow = true;
        // getDialog() is null when the fragment is not shown as a dialog; in that case no window
        // setup is done.
        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            final Window window = getDialog().getWindow();
            // The window wraps its content, has no dim and is anchored to the bottom. With BOTTOM
            // gravity, y lifts it 100dp above the bottom edge.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.dimAmount = 0f;
            attr.gravity = Gravity.BOTTOM;
            attr.y = Utils.dp2px(100);
            window.setAttributes(attr);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The toast does not outlive the screen. Clearing isRequesting lets the next show()
        // request again, and removing messages stops a timer from firing after the dismissal.
        BindRecommendToastManager.getInstance().isRequesting = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the flag reset and message cleanup so both also happen when the fragment is
        // destroyed.
        BindRecommendToastManager.getInstance().isRequesting = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * An inner class, so it can call the fragment's dismiss; both known codes dismiss, and any
     * other code is ignored.
     */
    private class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_EXIT:
                    dismissAllowingStateLoss();
                    break;
                case MSG_EXIT_AFTER_CLICK_:
                    dismissAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }
    }

}

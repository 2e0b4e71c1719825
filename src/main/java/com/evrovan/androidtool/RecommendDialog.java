/*
 * Shows a recommendation dialog for one app, using one of three layouts chosen by the entry's
 * type. newInstance stores the entry and its type in the arguments. onCreateView reads the type,
 * then inflates and binds the matching layout. onViewCreated reads the entry, fills the views and
 * reports it through YybRequests. Every click and back press sends a recommend_app_dialog_click
 * pingback with the type, a click code and the appid. The download clicks also queue the app in
 * DownloadManager and open DownloadActivity. show overrides the transaction form to add a
 * transition and a back-stack entry and to commit while allowing state loss.
 */
package com.evrovan.androidtool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.model.RecommendDialogEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.RoundedCornerTransform;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用推荐弹框, 按 type 分为三种布局: type=1, type=2, type=3（海报类）
 */
public class RecommendDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "RecommendDialog";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_TYPE = "type";

    /**
     * Read from the arguments in onViewCreated; a missing entry dismisses the dialog before any
     * view is filled.
     */
    private RecommendDialogEntry mAppEntity;
    /**
     * Set in onAttach and used for image loading and for the DownloadActivity intent.
     */
    private Context mContext;
    /**
     * Stays 0 without arguments, which falls through to the type 1 layout and bindings.
     */
    private int mType = 0;

    private ImageView mIconIV;
    private TextView mTitleTv;
    private TextView mMsgTv;
    private TextView mBonusTv;
    private Button mCancelBtn;
    private Button mConfirmBtn;
    private Button mGetBtn;
    private Button mCloseBtn;
    private LinearLayout mLayout;
    private ImageView mPoster;

    public static RecommendDialog newInstance(RecommendDialogEntry app) {
        RecommendDialog dialog = new RecommendDialog();
        Bundle args = new Bundle();
        // The type is stored separately so onCreateView can pick a layout before the entry is
        // read.
        args.putInt(KEY_TYPE, Integer.valueOf(app.type));
        // The entry travels as a Parcelable and is read back in onViewCreated.
        args.putParcelable(KEY_APP_INFO, app);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    // 根据 type 加载不同的xml
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The dialog has no title, a replaced window background and no cancel on outside touch, so
        // the user closes it only through its buttons or the back key.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        getDialog().setCanceledOnTouchOutside(false);

        if (getArguments() != null) {
            mType = getArguments().getInt(KEY_TYPE);
        }

        // Any type other than 2 or 3, including 0 when there are no arguments, inflates layout 1.
        // initView and initData bind layout 1 for those types too.
        int layout = R.layout.dialog_recommend_1;
        if (mType == 2) {
            layout = R.layout.dialog_recommend_2;
        } else if (mType == 3) {
            layout = R.layout.dialog_recommend_3;
        }

        View view = null;
        // On an exception the error is logged. If inflation itself failed the method returns null,
        // and with no view onViewCreated is not called.
        try {
            view = inflater.inflate(layout, container, false);
            initView(view, mType);
        } catch (Exception e) {
            LogUtil.d(TAG, "error: " + e.getMessage());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike onCreateView, this assumes the arguments exist.
        mAppEntity = getArguments().getParcelable(KEY_APP_INFO);
        if (mAppEntity == null) {
            dismiss();
            return;
        }

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Only ACTION_DOWN is logged, so one back press sends one event with click 2.
                // Returning false leaves the default back handling to close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Map<String, String> p = new HashMap<>();
                        p.put("type", String.valueOf(mType));
                        p.put("click", "2");
                        p.put("appid", String.valueOf(mAppEntity.appid));
                        PingbackSender.sendEventWithParams("recommend_app_dialog_click", p);
                    }
                }
                return false;
            }
        });

        initData();

        // The entry is wrapped in a one-item list for the report call.
        List<RecommendDialogEntry> list = new ArrayList<>();
        list.add(mAppEntity);
        YybRequests.reportUninstalledApps(list, AppConstants.REPORT_RECOMMEND_DIALOG);
    }

    /**
     * Binds only the views of the given layout. Fields for the other layouts stay null, so
     * initData must use the same type.
     */
    private void initView(View view, int type) {
        switch (type) {
            case 1:
            default:
                mIconIV = (ImageView) view.findViewById(R.id.app_icon);
                mTitleTv = (TextView) view.findViewById(R.id.title);
                mMsgTv = (TextView) view.findViewById(R.id.message);
                mBonusTv = (TextView) view.findViewById(R.id.bonus);
                mGetBtn = (Button) view.findViewById(R.id.btn_get);
                mCloseBtn = (Button) view.findViewById(R.id.close);
                mLayout = (LinearLayout) view.findViewById(R.id.layout_red_packet);
                mGetBtn.setOnClickListener(this);
                mLayout.setOnClickListener(this);
                mCloseBtn.setOnClickListener(this);
                break;
            case 2:
                mTitleTv = (TextView) view.findViewById(R.id.title);
                mMsgTv = (TextView) view.findViewById(R.id.message);
                mCancelBtn = (Button) view.findViewById(R.id.cancel);
                mConfirmBtn = (Button) view.findViewById(R.id.ok);
                mCancelBtn.setOnClickListener(this);
                mConfirmBtn.setOnClickListener(this);
                break;
            case 3:
                mPoster = (ImageView) view.findViewById(R.id.iv_poster);
                mCloseBtn = (Button) view.findViewById(R.id.close);
                mPoster.setOnClickListener(this);
                mCloseBtn.setOnClickListener(this);
                break;
        }
    }

    private void initData() {
        switch (mType) {
            case 1:
            default:
                // Loads through the application context, so the request is not tied to this
                // fragment's lifecycle.
                Glide.with(mContext.getApplicationContext())
                        .load(mAppEntity.icon)
                        .transform(new CenterCrop(), new RoundedCornerTransform(mContext.getApplicationContext(), 13))
                        .into(mIconIV);
                mTitleTv.setText(mAppEntity.name);
                mMsgTv.setText(mAppEntity.desc);
                // The bonus line shows the entry's price field.
                mBonusTv.setText(mAppEntity.price);
                mGetBtn.setOnClickListener(this);
                mCloseBtn.setOnClickListener(this);
                break;
            case 2:
                mTitleTv.setText(mAppEntity.name);
                mMsgTv.setText(mAppEntity.desc);
                break;
            case 3:
                Glide.with(mContext.getApplicationContext())
                        .load(mAppEntity.image)
                        .into(mPoster);
                mPoster.setOnClickListener(this);
                mCloseBtn.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 统计一下用户的行为. click=0表示点击叉号, 1表示点击去下载, 2表示返回键
        Map<String, String> p = new HashMap<>();
        p.put("type", String.valueOf(mType));
        // cancel and close record click 0, and the four download targets record click 1. Any other
        // view id adds no click code but still sends the event and dismisses.
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.close:
                p.put("click", "0");
                break;
            case R.id.btn_get: // fall through
            case R.id.layout_red_packet:
            case R.id.ok:
            case R.id.iv_poster:
                DownloadManager downloadManager = DownloadManager.getInstance();
                // The source page includes the type, for example recommend_dialog_3 for the poster
                // layout.
                mAppEntity.curPage = "recommend_dialog_" + mType;
                downloadManager.add(mAppEntity, null);
                p.put("click", "1");

                Intent intent = new Intent(mContext, DownloadActivity.class);
                startActivity(intent);

                // appid is converted with Long.valueOf for this report.
                YybRequests.reportPageApp("home_popup", Long.valueOf(mAppEntity.appid), mAppEntity.packagename);

                break;
        }

        // Runs for every clicked view after the switch, and always closes the dialog.
        p.put("appid", String.valueOf(mAppEntity.appid));
        PingbackSender.sendEventWithParams("recommend_app_dialog_click", p);
        getDialog().dismiss();
    }

    /**
     * A call made after the host saved its state does not throw, but the dialog may not be
     * restored. Returns the back-stack id from commit.
     */
    public int show(FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(this, tag).addToBackStack(null);
        return transaction.commitAllowingStateLoss();
    }
}

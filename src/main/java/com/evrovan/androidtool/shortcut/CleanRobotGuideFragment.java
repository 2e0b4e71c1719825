/*
 * Shows a centered guide dialog for a clean feature. The poster, tip text and a random number in
 * the tip depend on the isMain flag from newInstance, and that flag is kept across recreation
 * through saved state. Each user step sends a clean_robot_guide pingback tagged with the current
 * page: type 1 on create, 2 on close, 3 on confirm, 4 on back, and 5 when the matching package is
 * installed. The fragment is registered with EventBus from onCreate to onDestroy, so an install
 * event can close the dialog.
 */
package com.evrovan.androidtool.shortcut;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.toast.ConfigInitializer;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.RoundedImageView;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CleanRobotGuideFragment extends DialogFragment implements View.OnClickListener {

    private View mMain;
    private RoundedImageView poster;
    private TextView tvTipsCreate;
    private TextView tvTips;
    private TextView commitBtn;
    private boolean mIsMain;
    /**
     * Pingback page value, built only by setData; it stays null until setData runs.
     */
    private String mCurPage; // as in pb used, "main_clean_robot_guide" or "anim_clean_robot_guide"

    /**
     * Sets the variant before the fragment is attached. onCreate reads mCurPage, so a fragment
     * created another way without setData sends a null page unless saved state restores the flag.
     */
    public static CleanRobotGuideFragment newInstance(boolean isMain) {
        CleanRobotGuideFragment fragment = new CleanRobotGuideFragment();
        fragment.setData(isMain);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Derives the page name from the flag: true gives main_clean_robot_guide, false gives
     * anim_clean_robot_guide.
     */
    public void setData(boolean isMain) {
        mIsMain = isMain;
        mCurPage = (mIsMain ? "main" : "anim") + "_clean_robot_guide";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fields start at their defaults, so the flag stored under is_main by
        // onSaveInstanceState is restored here before the page is used in the pingback.
        if (savedInstanceState != null) {
            setData(savedInstanceState.getBoolean("is_main"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("page", mCurPage);
        PingbackSender.send("clean_robot_guide", params);
        // Needed for onEventMainThread to receive PackageAddEvent; paired with the guarded
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout parameters from the XML are not applied;
        // the window width is set below instead.
        mMain = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_clean_robot_guide, null);
        commitBtn = (TextView) mMain.findViewById(R.id.btn_ok);
        poster = (RoundedImageView) mMain.findViewById(R.id.logo_robot);
        tvTips = (TextView) mMain.findViewById(R.id.tv_tips);
        tvTipsCreate = (TextView) mMain.findViewById(R.id.tv_tips_clean_robot);
        mMain.findViewById(R.id.btn_close).setOnClickListener(this);

        String tips;
        Random random = new Random();
        if (mIsMain) {
            poster.setImageResource(R.drawable.clean_robot_guide_orange);
            // nextInt(101) yields 0..100, so the number in the tip ranges from 50 to 150.
            tips = getString(R.string.clean_robot_tips_garbage, 50 + random.nextInt(101));
            tvTipsCreate.setText("添加一键清理，深度清理手机");
        } else {
            poster.setImageResource(R.drawable.clean_robot_guide_green);
            // nextInt(16) yields 0..15, so the value in the tip ranges from 20 to 35.
            tips = getString(R.string.clean_robot_tips_percent, 20 + random.nextInt(16));
            tvTipsCreate.setText("将此功能添加到桌面，随时加速");
        }
        tvTips.setText(tips);
        commitBtn.setOnClickListener(this);
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.setContentView(mMain);
        // A touch outside cancels the dialog without any pingback; only the back key is
        // intercepted below and reported.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 280 dp converted to pixels for the current screen density.
        lp.width = Utils.dp2px(getActivity(), 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of back is consumed, so the press is reported once and the
                // default back cancel does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "4");
                    params.put("page", mCurPage);
                    PingbackSender.send("clean_robot_guide", params);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_main", mIsMain);
    }

    /**
     * Both buttons report with the same page value; type is set per button before sending.
     */
    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("page", mCurPage);
        switch (v.getId()) {
            case R.id.btn_ok:
                params.put("type", "3");
                PingbackSender.send("clean_robot_guide", params);
                // Confirm does not dismiss. The dialog stays until the user closes it or
                // onEventMainThread sees the install. THREAD_POOL_EXECUTOR runs the task in
                // parallel rather than on the serial default executor.
                new OneKeyCleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                // Passing 0 and 0 turns off the enter and exit animations for the activity's next
                // transition.
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btn_close:
                params.put("type", "2");
                PingbackSender.send("clean_robot_guide", params);
                getDialog().dismiss();
                break;
        }
    }

    /**
     * EventBus delivers this method on the main thread, so dismiss can be called directly. Other
     * package names are ignored.
     */
    public void onEventMainThread(PackageAddEvent packageAddEvent) {
        if (TextUtils.equals(packageAddEvent.packageName, "com.evrovan.clean.robot")) {
            ConfigInitializer.show("一键清理安装成功，快去试试吧");
            Map<String, String> params = new HashMap<>();
            params.put("type", "5");
            params.put("page", mCurPage);
            PingbackSender.send("clean_robot_guide", params);
            // The event can arrive after the fragment is detached, so dismiss is called only while
            // it is still added.
            if (isAdded()) {
                dismiss();
            }
        }
    }
}

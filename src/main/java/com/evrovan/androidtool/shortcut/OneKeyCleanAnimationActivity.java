package com.evrovan.androidtool.shortcut;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.clean.CleanSizeFormatter;
import com.evrovan.androidtool.util.PackageInfoUtils;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingProgress;

import java.util.List;

/**
 * One-key speed-up: while a spinner turns, ends the background processes of the user's apps and
 * empties the app caches, then tells how much memory was freed and closes.
 */
public class OneKeyCleanAnimationActivity extends SuperBaseActivity {

    private LoadingProgress progress;
    private TextView label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("from_lock", false)) {
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(getResources().getColor(R.color.charge_lock_bg));
        progress = new LoadingProgress(this);
        int size = Utils.dp2px(this, 64);
        root.addView(progress, new LinearLayout.LayoutParams(size, size));
        label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setTextSize(16);
        label.setText("正在加速…");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Utils.dp2px(this, 16);
        root.addView(label, lp);
        setContentView(root);
        progress.start();
        new SpeedupTask().execute();
    }

    private long availMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    private class SpeedupTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            Context context = getApplicationContext();
            long before = availMemory();
            List<PackageInfo> packages = PackageInfoUtils.getInstalledPackages(context, context.getPackageManager(), 0);
            if (packages != null) {
                for (PackageInfo info : packages) {
                    if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        CleanSizeFormatter.killProcess(context, info.packageName);
                    }
                }
            }
            CleanSizeFormatter.clearCacheDirs(context);
            return Math.max(0, availMemory() - before);
        }

        @Override
        protected void onPostExecute(Long freed) {
            if (isFinishing()) {
                return;
            }
            progress.stop();
            label.setText(freed > 0 ? "加速完成，释放内存" + CleanSizeFormatter.formatText(getApplicationContext(), freed)
                    : "手机已经很快了");
            label.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }
    }
}

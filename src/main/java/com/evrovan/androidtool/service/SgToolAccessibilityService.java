package com.evrovan.androidtool.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.AppAutoInstallSwitchActivityShell;
import com.evrovan.androidtool.receiver.HomeKeyWatcher;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@TargetApi(14)
public class SgToolAccessibilityService extends AccessibilityService {
    public static boolean sAvailable = Build.VERSION.SDK_INT >= 16;
    private static boolean sServiceConnected = false;

    private static String sBtnText[] = { "我已充分了解该风险，继续安装", "下一步", "安装",  "完成",  "确定", "确认", "仅允许一次", "继续安装",
            "NEXT", "INSTALL", "DONE", "OK", "Next", "Install", "Done", "Ok", "Finish", "Allow once", "Confirm" };
    private static String sUninstallText[] = { "卸载此应用", "出厂版本", "uninstall this app", "factory version" };
    long mLastClickTime = 0L;
    private int mLastInstallWindowId = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!sAvailable || !(AutoInstallManager.getInstance().shouldHandleWindow(event.getWindowId())
                || System.currentTimeMillis() - mLastClickTime <= 2000L)
                || !SettingManager.getRootQuickSetup(MobileTools.getInstance())) {
            return;
        }
        int type = event.getEventType();
        if (type != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                && type != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            return;
        }
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return;
        }
        while (source.getParent() != null) {
            source = source.getParent();
        }
        for (int i = 0; i < sBtnText.length; i++) {
            String text = sBtnText[i];
            boolean result = false;
            do {
                List<AccessibilityNodeInfo> targets = source.findAccessibilityNodeInfosByText(text);
                if (targets == null || targets.isEmpty()) {
                    break;
                }
                for (int j = targets.size() - 1; j >= 0; j--) {
                    AccessibilityNodeInfo target = targets.get(j);
                    if (target != null && target.getText() != null && target.getText().length() == text.length()
                            && target.isEnabled()) {
                        boolean finalResult = text.equals("安装") || text.equals("INSTALL") || text.equals("Install");
                        if (finalResult || text.equals("下一步") || text.equals("NEXT") || text.equals("Next")) {
                            AutoInstallManager.getInstance().showOverlay();
                            if (finalResult) {
                                AutoInstallManager.getInstance().scheduleAutoHide(2000L);
                            }
                        }
                        boolean clickable = true;
                        // A confirm button on an uninstall prompt must not be pressed
                        if (text.equals("确定") || text.equals("确认") || text.equalsIgnoreCase("Confirm") || text.equalsIgnoreCase("OK")) {
                            for (int k = 0; k < sUninstallText.length; k++) {
                                List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByText(sUninstallText[k]);
                                if (list != null && !list.isEmpty()) {
                                    clickable = false;
                                    break;
                                }
                            }
                        }
                        if (clickable) {
                            target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            mLastClickTime = System.currentTimeMillis();
                            if (mLastInstallWindowId != target.getWindowId() && finalResult) {
                                AutoInstallManager.getInstance().releaseNextPackage();
                                PingbackSender.send("app_autoinst_accessibility_execute");
                                mLastInstallWindowId = target.getWindowId();
                            }
                        }
                        result = true;
                        break;
                    }
                }
            } while(false);

            if (result) {
                break;
            }
        }
    }

    @Override
    public void onInterrupt() {
        AutoInstallManager.getInstance().stopListening();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (!sServiceConnected) {
            sServiceConnected = true;
            AppAutoInstallSwitchActivityShell.installApks();
            AutoInstallManager.getInstance().startListening();
            PreferenceUtil.setAccOpenedBefored(MobileTools.getInstance(), true);
            SettingManager.setAutoInstallWarnNum(MobileTools.getInstance(), 0);
            Map<String, String> data = new HashMap<String, String>();
            data.put("entry", Integer.toString(AppAutoInstallSwitchActivityShell.getEntry()));
            PingbackSender.send("app_autoinst_accessibility_open", data);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        sServiceConnected = false;
        AutoInstallManager.getInstance().stopListening();
        Map<String, String> data = new HashMap<String, String>();
        data.put("entry", Integer.toString(AppAutoInstallSwitchActivityShell.getEntry()));
        PingbackSender.send("app_autoinst_accessibility_close", data);
        return super.onUnbind(intent);
    }

    public static class AutoInstallManager implements HomeKeyWatcher.HomeKeyListener {
        private static AutoInstallManager sInstance;
        Context mContext;
        WindowManager mWindowManager;
        InstallOverlayView mOverlayView;
        LayoutParams mLayoutParams;
        boolean mOverlayAdded = false;
        Handler mHandler;
        volatile long mLastActiveTime = 0L;
        HomeKeyWatcher mReceiver;
        private HashSet<String> mPendingPackages = new HashSet<String>();
        private List<String> mInstallQueue = new LinkedList<String>();
        private HashSet<String> mTrackedPackages;
        private HashSet<Integer> mWindowIds = new HashSet<Integer>();

        public AutoInstallManager(Context context) {
            mContext = context;
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mOverlayView = new InstallOverlayView(mContext);
            mLayoutParams = createLayoutParams();
            mHandler = new Handler(Looper.getMainLooper());
            mTrackedPackages = new HashSet<String>();
        }

        public static synchronized AutoInstallManager getInstance() {
            if (sInstance == null) {
                sInstance = new AutoInstallManager(MobileTools.getInstance());
            }
            return sInstance;
        }

        public void startListening() {
            if (mReceiver == null) {
                mReceiver = new HomeKeyWatcher(mContext);
                mReceiver.setListener(this);
                mReceiver.start();
            }
        }

        public void stopListening() {
            if (mReceiver != null) {
                mReceiver.setListener(null);
                mReceiver.stop();
                mReceiver = null;
            }
        }

        private LayoutParams createLayoutParams() {
            LayoutParams lp = new LayoutParams();
            lp.type = LayoutParams.TYPE_TOAST;
            lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            lp.format = PixelFormat.TRANSPARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            return lp;
        }

        public synchronized void showOverlay() {
            try {
                if (!mOverlayAdded) {
                    mOverlayAdded = true;
                    mOverlayView.startSpin();
                    mWindowManager.addView(mOverlayView, mLayoutParams);
                    mWindowManager.updateViewLayout(mOverlayView, mLayoutParams);
                }
                mLastActiveTime = System.currentTimeMillis();
                scheduleAutoHide(4000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public synchronized void hideOverlay() {
            if (mOverlayAdded) {
                try {
                    mOverlayAdded = false;
                    if (mOverlayView != null) {
                        mOverlayView.stopSpin();
                        mWindowManager.removeView(mOverlayView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized void scheduleAutoHide(final long delay) {
            Runnable hider = new Runnable() {

                @Override
                public void run() {
                    Long now = System.currentTimeMillis();
                    if (now - mLastActiveTime >= delay) {
                        hideOverlay();
                    }
                }

            };
            mHandler.postDelayed(hider, delay);
        }

        @Override
        public void onHomePressed() {
            hideOverlay();
            mPendingPackages.clear();
        }

        @Override
        public void onRecentappsPressed() {
            hideOverlay();
        }

        public void registerApk(final String packageArchivePath) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!sAvailable || !SettingManager.getAutoInstall(MobileTools.getInstance())) {
                        return;
                    }
                    PackageManager manager = MobileTools.getInstance().getPackageManager();
                    PackageInfo info = manager.getPackageArchiveInfo(packageArchivePath, 1);
                    if (info != null) {
                        String pkgName = info.applicationInfo.packageName;
                        mPendingPackages.add(pkgName);
                        mInstallQueue.add(0, pkgName);
                    }
                }
            });
        }

        public void expirePackage(final String packageName) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPendingPackages.remove(packageName);
                }
            }, 4000L);
        }

        public void releaseNextPackage() {
            if (!mInstallQueue.isEmpty()) {
                final String packageName = mInstallQueue.get(0);
                mInstallQueue.remove(0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPendingPackages.remove(packageName);
                    }
                }, 18L *1000L * 10L);
            }
        }

        public boolean shouldHandleWindow(int id) {
            if (!mPendingPackages.isEmpty()) {
                mWindowIds.add(id);
            }
            return !mPendingPackages.isEmpty() || mWindowIds.contains(id);
        }

        private static class InstallOverlayView extends FrameLayout {
            private ImageView gearBig;
            private ImageView gearMid;
            private ImageView gearSmall;

            public InstallOverlayView(Context context) {
                super(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                this.setBackgroundColor(0x99000000);
                inflater.inflate(R.layout.layout_app_auto_install_widget, this);
                gearBig = (ImageView) findViewById(R.id.gear_big);
                gearMid = (ImageView) findViewById(R.id.gear_mid);
                gearSmall = (ImageView) findViewById(R.id.gear_small);
            }

            public void startSpin() {
                Animation animBig = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animBig.setDuration(3000);
                animBig.setInterpolator(new LinearInterpolator());
                animBig.setRepeatCount(Animation.INFINITE);
                animBig.setRepeatMode(Animation.RESTART);

                Animation animMid = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animMid.setDuration(1850);
                animMid.setInterpolator(new LinearInterpolator());
                animMid.setRepeatCount(Animation.INFINITE);
                animMid.setRepeatMode(Animation.RESTART);

                Animation animSmall = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animSmall.setDuration(1400);
                animSmall.setInterpolator(new LinearInterpolator());
                animSmall.setRepeatCount(Animation.INFINITE);
                animSmall.setRepeatMode(Animation.RESTART);

                gearBig.clearAnimation();
                gearBig.startAnimation(animBig);
                gearMid.clearAnimation();
                gearMid.startAnimation(animMid);
                gearSmall.clearAnimation();
                gearSmall.startAnimation(animSmall);
            }

            public void stopSpin() {
                gearBig.clearAnimation();
                gearMid.clearAnimation();
                gearSmall.clearAnimation();
            }
        }
    }
}

/*
 * Holds process-wide static state: a Context, a main-thread Handler and screen sizes, all set by
 * createInstanceWithoutSdk, which must run before getInstance, getMainHandler or
 * backToMarketHomePage are used. It also passes the main-mode flag on to SelfModeSetter, releases
 * SetupHelper and DownloadManager on termination, and opens the market home page through an
 * implicit intent.
 */
package com.evrovan.androidtool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.self.SelfModeSetter;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;

import java.lang.reflect.Method;

public class MobileTools {

    public static boolean isMain = true; 
    public static final String ACTION_BACKTOMARKET = "com.mobiletool.appstore.action.backtomarket";
    public static final String BACKTOMAIN = "intent_backtomain";
    public static final String GAME_BOX_PACKAGE = "com.evrovan.gamebox";
    public static final String CACHE_IMAGE = "sogoutoolimage";

    private static final String CACHE_MAIN = "main";
    private static final int IMAGE_CACHE_SIZE_MB = 12;
    private static final int MAIN_CACHE_SIZE_MB = 2;


    private static final int THRESHOLD_RETURN2MAIN = 1000;

    private boolean mIsForgound = false;
    private long mLastTimeStamp = 0;

    private static Context sInstance;

    private static Handler mHandler;

    public static int windowHeight, windowWidth;
    //真实分辨率高度
    public static int hasVirtualKeyHeight;

    /**
     * Sets the static field and passes the same value to SelfModeSetter.
     */
    public static void setIsMain(boolean isMain) {
        MobileTools.isMain = isMain;
        SelfModeSetter.setIsMain(isMain);
    }

    public static void createInstanceWithoutSdk(Context context) {
        sInstance = context;
        mHandler = new Handler(Looper.getMainLooper());
        
        WindowManager manager = (WindowManager) sInstance.getSystemService(Context.WINDOW_SERVICE);
        windowHeight = manager.getDefaultDisplay().getHeight();
        windowWidth = manager.getDefaultDisplay().getWidth();
        hasVirtualKeyHeight = getHasVirtualKeyHeight(manager);
        // The helper returns 0 when the lookup throws, so the usable window height is used
        // instead; a failed lookup with a 1920-pixel window gives 1920.
        if (hasVirtualKeyHeight == 0) {
            hasVirtualKeyHeight = windowHeight;
        }
    }

    public static Context getInstance() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    public static void onTerminate(Context context) {
        SetupHelper.getInstance().release(context);
        DownloadManager.getInstance().onDestroy();
    }

    /**
     * Returns the full physical display height in pixels, which can include a navigation bar area,
     * or 0 if any exception is thrown.
     */
    public static int getHasVirtualKeyHeight(WindowManager manager) {
        Display display = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        try {
            // Below Android O getRealMetrics is reached by reflection; both branches fill
            // outMetrics and return its heightPixels.
            if (Utils.isUnderO()) {
                Class c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, outMetrics);
                return outMetrics.heightPixels;
            } else {
                display.getRealMetrics(outMetrics);
                return outMetrics.heightPixels;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static boolean isMain() {
        return true;
    }

    /**
     * NEW_TASK is required because the start comes from a stored Context rather than an Activity;
     * any exception, such as no activity handling the action, is ignored.
     */
    public static void backToMarketHomePage(String from) {
        try {
            Intent i = new Intent(ACTION_BACKTOMARKET);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(BACKTOMAIN, true);
            i.putExtra("from", from);
            getInstance().startActivity(i);
        } catch (Exception e) {
        }
    }

}

/*
 * Shows a supplied content view in a themed Dialog. When the dialog is created, its window is
 * sized to the full screen width or to that width minus 10dp on each side. show runs only for an
 * Activity that is not finishing. show and dismiss swallow any exception, and a successful dismiss
 * notifies an optional DismissListener.
 */
package com.evrovan.androidtool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.util.ScreenUtil;

public class CustomDialog extends Dialog {
    private Window window = null;
    private View contentView = null;
    /**
     * When false, onCreate only turns off cancel on outside touch; other cancel paths keep
     * Dialog's defaults.
     */
    private boolean cancelable = true;
    /**
     * Read in onCreate, so it must be set before the dialog is first shown to take effect.
     */
    private boolean fullWidth = false;
    private Context context = null;
    private DismissListener dismissListener;
    public CustomDialog(Context context, int theme, View contentView) {
        super(context, theme);

        this.contentView = contentView;
        window = getWindow();
        this.context = context;

    }

    public CustomDialog(Context context, int theme, View contentView,boolean cancelable) {
        super(context, theme);

        this.contentView = contentView;
        window = getWindow();
        this.context = context;
        this.cancelable = cancelable;
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /**
     * A height of zero or less keeps the window's current height; onCreate passes 0 for that
     * reason.
     */
    public void setSize(int width, int height) {
        if(window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            if (height > 0) {
                params.height = height;
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        try {
            // Example: a 1080px-wide screen where dp2px(10) is 30 gives a 1020px window unless
            // fullWidth is set. Exceptions from sizing are dropped and the default size stays.
            setSize(fullWidth ? ScreenUtil.getScreenWidth(context) : ScreenUtil.getScreenWidth(context)
                    - Utils.dp2px(context, 10) * 2, 0);
        } catch (Exception e) {

        }


        if (!cancelable) {
            setCanceledOnTouchOutside(false);
        }

    }

    public void setPosition(int gravity, int x, int y) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = x;
        params.y = y;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    public void setWindowAnimation(int resourceId) {
        window.setWindowAnimations(resourceId);
    }

    @Override
    public void show() {
        // With a non-Activity or null context, isActivityAlive returns false, so the dialog never
        // shows.
        if(!isActivityAlive()){
            return;
        }
        try {
            super.show();
        }catch (Exception e){

        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Runs after super.dismiss returns, so an exception there skips the listener.
            if (dismissListener != null){
                dismissListener.onDismiss();
            }

        }catch (Exception e){

        }
    }

    private boolean isActivityAlive(){
        if(context != null && context instanceof Activity){
            Activity activity = (Activity)context;
            return !activity.isFinishing();
        }else {
            return false;
        }
    }

    public interface DismissListener{
        void onDismiss();
    }
}

package com.evrovan.androidtool.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets an activity draw under a transparent status bar. A tint view (usually R.id.status_bar at
 * the top of the layout) is sized to the status bar and takes the tint color; without one the
 * window's own status bar color is used. Light mode switches the status bar icons to dark.
 */
public class StatusBarTint {

    private final Activity activity;
    private View tintView;
    private int color;
    private boolean colorSet;
    private final boolean translucent;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            translucent = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            translucent = true;
        } else {
            translucent = false;
        }
    }

    /** Height the content has to leave free at the top: the status bar, when drawn over. */
    public int getStatusBarHeight() {
        if (!translucent) {
            return 0;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Uses the view as the status bar background: it gets the status bar's height and the tint. */
    public void setTintView(View view) {
        tintView = view;
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = getStatusBarHeight();
                view.setLayoutParams(lp);
            }
            view.setVisibility(translucent ? View.VISIBLE : View.GONE);
        }
        refreshTint();
    }

    public void setStatusBarView(View view) {
        setTintView(view);
    }

    public void setStatusBarColor(int color) {
        this.color = color;
        this.colorSet = true;
        refreshTint();
    }

    public void setColor(int color) {
        setStatusBarColor(color);
    }

    /** Dark status bar icons for light backgrounds (Android M and later). */
    public void setLightMode(boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Applies the tint color, if one was set, to the tint view or else to the window. */
    public void refreshTint() {
        if (!colorSet) {
            return;
        }
        if (tintView != null) {
            tintView.setBackgroundColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}

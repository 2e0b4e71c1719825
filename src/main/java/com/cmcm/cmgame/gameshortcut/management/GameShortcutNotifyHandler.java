/*
 * Decides when to offer the create-shortcut dialog for one game inside one activity. start()
 * records the start time, then on a background task reads whether a record already exists for the
 * game and whether the app declares every install-shortcut permission. The caller polls
 * shouldShowDialog(), which also caches the resolved shortcut info, and calls showShortcutDialog()
 * once it returns true. Showing sets the created flag and saves a record off the main thread, so
 * later polls return false. dismissDialog() closes the dialog if it is visible.
 */
package com.cmcm.cmgame.gameshortcut.management;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.cmcm.cmgame.gameshortcut.bean.GameShortcutInfo;
import com.cmcm.cmgame.gameshortcut.bean.GameShortcutRecord;
import com.cmcm.cmgame.gameshortcut.ui.CreateShortcutDialog;
import com.cmcm.cmgame.utils.TaskExecutor;

/**
 * 管理创建游戏快捷方式提醒流程，包含展示弹窗流程
 */
public class GameShortcutNotifyHandler {

    private String gameId;
    private Activity activity;
    //仅展示一次。以在浏览页创建快捷方式为标准
    private boolean shortcupCreated;
    //是否支持固定快捷方式
    boolean pinSupported;

    //待展示的快捷方式信息
    private GameShortcutInfo shortcutInfo;
    //开始消费时间
    private long startTime;
    private CreateShortcutDialog dialog;

    public GameShortcutNotifyHandler(@NonNull Activity activity, @NonNull String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    /**
     * 开始计时，并异步初始化相关数据
     */
    public void start() {
        startTime = System.currentTimeMillis();

        //异步初始化相关数据
        TaskExecutor.execute(new TaskExecutor.NamedTask("GameShortcutNotifyHandler") {
            @Override
            public void run() {
                //是否已经存在
                GameShortcutRecord record = fetchRecord();
                // A record is saved whenever the dialog is shown, so an existing record keeps it
                // suppressed for this game.
                shortcupCreated = record != null;

                //检查当前系统是否支持固定快捷方式
                pinSupported = checkPinSupport(activity);

            }
        });
    }

    @WorkerThread
    private GameShortcutRecord fetchRecord() {
        return GameShortcutManager.getInstance().getRecord(gameId);
    }

    boolean checkPinSupport(Context context) {
        if (context == null) {
            return false;
        }

        return ShortcutPermissionChecker.hasInstallPermission(context);
    }


    /**
     * 是否能展示弹窗?
     */
    public boolean shouldShowDialog() {
        // Zero means start() has not run yet, so nothing can be shown.
        if (startTime <= 0) {
            return false;
        }
        //当前系统支持创建固定弹窗吗?
        if (!pinSupported) {
            return false;
        }

        if (shortcupCreated) {
            return false;
        }

        //时间是否达到
        long billId = getDelayMillis();
        // Elapsed time must strictly exceed the delay: with a 30000 ms delay, 30000 ms elapsed
        // returns false and 30001 ms passes.
        if (System.currentTimeMillis() - startTime <= billId) {
            return false;
        }

        //shortcutInfo有效才展示
        this.shortcutInfo = buildShortcutInfo();
        if (!isShortcutValid(shortcutInfo)) {
            return false;
        }

        return true;
    }

    private long getDelayMillis() {
        return ShortcutConfigManager.getInstance().getConfigTime();
    }

    private GameShortcutInfo buildShortcutInfo() {
        return ShortcutConfigManager.getInstance().getShortcutInfo(gameId);
    }

    private boolean isShortcutValid(GameShortcutInfo info) {
        return info != null && info.isValid();
    }

    /**
     * 展示快捷方式弹窗
     */
    public void showShortcutDialog() {
        // Stays null until a shouldShowDialog call has reached the info lookup, so calling this
        // first does nothing.
        if (shortcutInfo == null) {
            return;
        }
        showDialog(shortcutInfo);

        // Set here, before the asynchronous save finishes, so shouldShowDialog returns false at
        // once for the rest of this handler's life.
        this.shortcupCreated = true;
        //记录已展示过弹窗
        recordShortcut();

    }

    private void showDialog(GameShortcutInfo info) {
        // Created lazily and reused, so dismissDialog reaches the same instance that was shown.
        if (dialog == null) {
            dialog = new CreateShortcutDialog(activity);
        }
        dialog.showWithInfo(info);
    }

    private void recordShortcut() {
        TaskExecutor.execute(new TaskExecutor.NamedTask("GameShortcutNotifyHandler") {
            @Override
            public void run() {
                GameShortcutManager.getInstance().saveRecord(gameId);
            }
        });
    }

    /**
     * 关闭弹窗
     */
    public void dismissDialog() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}

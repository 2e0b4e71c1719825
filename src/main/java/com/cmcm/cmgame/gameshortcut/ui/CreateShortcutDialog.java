/*
 * A dialog that the back key cannot close. It shows one game's icon and title and lets the user
 * pin a home-screen shortcut or open the shortcut permission settings. showWithInfo stores the
 * info before calling show(). While the dialog is started it listens to ShortcutCreator for
 * creation results. Creating first checks the permission, then needs the big image to have a
 * loaded drawable, then builds a ShortcutInfo whose intent goes through
 * GameShortcutDelegateActivity. Each user step is reported with an action code and the game title.
 */
package com.cmcm.cmgame.gameshortcut.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.dialog.CmgameBaseDialog;
import com.cmcm.cmgame.common.image.ImageLoader2;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gameshortcut.activity.GameShortcutDelegateActivity;
import com.cmcm.cmgame.gameshortcut.bean.GameShortcutInfo;
import com.cmcm.cmgame.report.ReportBuilder;
import com.cmcm.shortcut.core.ShortcutCallback;
import com.cmcm.shortcut.core.ShortcutCallbackAdapter;
import com.cmcm.shortcut.core.ShortcutCreator;
import com.cmcm.shortcut.core.ShortcutInfo;
import com.cmcm.shortcut.permission.ShortcutPermissionUtils;

/**
 * 创建游戏快捷方式弹窗
 */

public class CreateShortcutDialog extends CmgameBaseDialog implements View.OnClickListener {

    private GameShortcutInfo shortcutInfo;
    private ImageView bigImage;

    public CreateShortcutDialog(Activity context) {
        super(context);
        setCancelable(false);//不能返回键关闭
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cmgame_sdk_create_game_shortcut_dialog;
    }


    @Override
    protected void initView() {
        findViewById(R.id.close_btn).setOnClickListener(this);
        ImageView littleImg = (ImageView) findViewById(R.id.little_img);
        bigImage = (ImageView) findViewById(R.id.big_img);
        findViewById(R.id.create_shortcut_btn).setOnClickListener(this);
        findViewById(R.id.open_setting_btn).setOnClickListener(this);
        TextView gameTitle = (TextView) findViewById(R.id.game_title);
        TextView settingDetail = (TextView) findViewById(R.id.open_setting_detail);

        //用html展示
        settingDetail.setText(Html.fromHtml(getContext().getString(R.string
                .cmgame_sdk_create_game_shortcut_open_setting_detail)));

        // With no info set, the images and title keep their layout defaults.
        if (shortcutInfo != null) {
            ImageLoader2.loadImage(getContext(), shortcutInfo.getIconUrl(), littleImg);
            ImageLoader2.loadImage(getContext(), shortcutInfo.getIconUrl(), bigImage);
            gameTitle.setText(shortcutInfo.getTitle());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        reportDialogShown();
        // Registered here and removed in onStop, so creation callbacks are handled only while the
        // dialog is started.
        ShortcutCreator.getInstance().addListener(shortcutListener);
    }

    private void reportDialogShown() {
        reportEvent(22);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShortcutCreator.getInstance().removeListener(shortcutListener);
    }

    public void showWithInfo(GameShortcutInfo info) {
        // Assigned before show(), because show() runs onStart, whose report reads the title from
        // this field.
        this.shortcutInfo = info;
        super.show();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.close_btn) {
            dismiss();
        } else if (viewId == R.id.create_shortcut_btn) {
            createShortcut();

        } else if (viewId == R.id.open_setting_btn) {
            openSettings();
            // The settings click is reported after the settings screen is requested.
            reportEvent(24);

        }
    }

    private void createShortcut() {
        if (shortcutInfo == null) {
            return;
        }
        reportCreateClick();
        // The click is already reported. Without permission the user is sent to settings with a
        // long hint toast and nothing is created.
        if (!hasShortcutPermission()) {
            openSettings();
            Toast.makeText(getContext(), R.string.cmgame_sdk_create_game_shortcut_open_setting_tips, Toast.LENGTH_LONG).show();
            return;
        }

        //创建快捷方式必须有图标,没有就不创建
        Drawable drawable = bigImage.getDrawable();
        // The icon is whatever ImageLoader2 has put into the big image, so an image load that
        // failed or has not finished blocks creation with the no-network toast.
        if (drawable == null) {
            Toast.makeText(getContext(), R.string.cmgame_sdk_fail_no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(getContext(), shortcutInfo.getShortcutId());
        // The game title serves as both the long and the short label.
        builder.setIcon(drawable).setIntent(GameShortcutDelegateActivity.createIntent(getContext(), shortcutInfo))
                .setUpdateIfExists(true).setLongLabel(shortcutInfo.getTitle()).setShortLabel(shortcutInfo.getTitle());

        ShortcutInfo shortcut = builder.build();

        // Any exception from the creator is logged and swallowed, and the dialog stays open.
        try {
            ShortcutCreator.getInstance().createShortcut(getContext(), shortcut);
        } catch (Exception e) {
            GameLog.logException("CreateGameShortcutDialog", "创建快捷方式异常", e);
        }
    }

    private void reportCreateClick() {
        reportEvent(23);
    }

    private void reportEvent(int event) {
        // Events are dropped when no info is set, because each report carries the game title.
        if (shortcutInfo == null) {
            return;
        }

        new ReportBuilder().setGameName(shortcutInfo.getTitle())
                .setAction(event)
                .report();
    }


    private void openSettings() {
        ShortcutCreator.getInstance().openPermissionSetting(getContext());
    }


    /**
     * 是否有桌面快捷图标的权限
     */
    private boolean hasShortcutPermission() {
        int permission = ShortcutPermissionUtils.checkPermission(getContext());
        // Any result from the permission check other than -1 counts as granted.
        return -1 != permission;
    }

    private ShortcutCallback shortcutListener = new ShortcutCallbackAdapter() {
        @Override
        public void onShortcutCreated(String id, String name, String path) {
            Toast.makeText(getContext(),
                    R.string.cmgame_sdk_create_game_shortcut_create_success_tips, Toast.LENGTH_SHORT).show();
            reportEvent(26);
        }

    };

}

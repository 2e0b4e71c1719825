package com.evrovan.androidtool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.Utils;

/**
 * The user settings as switches, and the way to the about screen. With "back_to_main_tab" leaving the screen opens the main
 * screen, for when it was reached from outside the app (such as the lock screen).
 */
public class SettingActivity extends SuperBaseActivity {

    private interface Setter {
        void set(Context context, boolean on);
    }

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);

        addSwitch("更新提醒", SettingManager.getUpdateNotification(this), new Setter() {
            @Override
            public void set(Context context, boolean on) {
                SettingManager.setUpdateNotification(context, on);
            }
        });
        addSwitch("锁屏消息", SettingManager.isLockMsgSwitchOn(this, true), new Setter() {
            @Override
            public void set(Context context, boolean on) {
                SettingManager.setLockMsgSwitch(context, on);
            }
        });
        addSwitch("自动安装", SettingManager.getAutoInstall(this), new Setter() {
            @Override
            public void set(Context context, boolean on) {
                SettingManager.setAutoInstall(context, on);
            }
        });
        addSwitch("快速安装", SettingManager.getRootQuickSetup(this), new Setter() {
            @Override
            public void set(Context context, boolean on) {
                SettingManager.setRootQuickSetup(context, on);
            }
        });
        TextView about = new TextView(this);
        int pad = Utils.dp2px(this, 16);
        about.setPadding(pad, pad, pad, pad);
        about.setTextSize(15);
        about.setText("关于");
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });
        list.addView(about, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addSwitch(String label, boolean checked, final Setter setter) {
        Switch view = new Switch(this);
        int pad = Utils.dp2px(this, 16);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(15);
        view.setText(label);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setter.set(SettingActivity.this, isChecked);
            }
        });
        list.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("back_to_main_tab", false)) {
            startActivity(new Intent(this, SliderTabPagerActivity.class));
        }
        super.onBackPressed();
    }
}

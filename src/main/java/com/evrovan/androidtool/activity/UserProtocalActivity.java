/*
 * Shows the user agreement screen. Each of its two entries opens WebPushActivity on a hosted page,
 * passing a title, a URL built from AppConstants.BASE and the right-hand action turned off. Each
 * time the screen starts, it also clears the lock-process notification.
 */
package com.evrovan.androidtool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.util.AppConstants;

public class UserProtocalActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocal);
        setTitle("用户协议");

        // Both click handlers pass the same three extras; only the title and the page under html/
        // differ, so a new entry should use the same keys: title, url and enable_right.
        findViewById(R.id.protocal_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProtocalActivity.this, WebPushActivity.class);
                intent.putExtra("title", "用户使用协议");
                intent.putExtra("url", AppConstants.BASE + "html/license_game.html");
                intent.putExtra("enable_right", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.protocal_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProtocalActivity.this, WebPushActivity.class);
                intent.putExtra("title", "隐私保护声明");
                intent.putExtra("url", AppConstants.BASE + "html/private_game.html");
                intent.putExtra("enable_right", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // This runs in onStart rather than onCreate, so the notification is also cleared when the
        // user comes back to this screen from another activity.
        NotificationUtil.clearNotification(R.id.notification_lock_process);
    }
}

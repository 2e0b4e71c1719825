package com.evrovan.androidtool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.androidtool.self.SelfAppBridge;

/**
 * Launch entry kept under its old name; it hands its intent over to SplashDisplayActivity, or to
 * the screen named by another app's "sendingintent" (SelfAppBridge).
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashDisplayActivity.class);
        Intent source = getIntent();
        if (source != null) {
            intent.setAction(source.getAction());
            intent.setData(source.getData());
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
            Intent target = SelfAppBridge.parseActionJson(this, source.getStringExtra(SelfAppBridge.KEY_SENDING_INTENT));
            if (target != null) {
                intent = target.putExtra(SelfAppBridge.KEY_FROM, source.getStringExtra(SelfAppBridge.KEY_FROM));
            }
        }
        startActivity(intent);
        finish();
    }
}

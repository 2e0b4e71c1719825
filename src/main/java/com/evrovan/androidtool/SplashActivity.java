package com.evrovan.androidtool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launch entry kept under its old name; it hands its intent over to SplashDisplayActivity.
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
        }
        startActivity(intent);
        finish();
    }
}

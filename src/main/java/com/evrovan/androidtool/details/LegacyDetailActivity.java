package com.evrovan.androidtool.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Old details entry kept for links that still name it; forwards its intent to DetailActivity.
 */
public class LegacyDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, DetailActivity.class);
        startActivity(intent);
        finish();
    }
}

/*
 * Hosts a single ConsoleGameFragment inside a layout with a title bar, whose right-hand icon opens
 * SearchActivity.
 */
package com.evrovan.androidtool.home.branch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.search.SearchActivity;

public class ConsoleGameActivity extends BaseActivity {

    private static String TAG = "ConsoleGameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment, R.layout.nomal_title_layout);
        setRightViewIcon(R.drawable.home_search);
        setTitle("单机游戏");

        getExtra();
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate in the
        // container.
        if (savedInstanceState == null) {
            init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getExtra();
    }

    /**
     * 获取Bundle
     */
    private void getExtra() {
        Bundle data = getIntent().getExtras();
    }

    private void init() {
        // An empty argument bundle is enough because the fragment reads no arguments.
        Bundle data = new Bundle();

        Fragment discoverFragment = Fragment.instantiate(this, ConsoleGameFragment.class.getName(), data);
        // commitAllowingStateLoss lets the add go through even if state has already been saved, at
        // the cost of possibly losing it on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, discoverFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRightViewClicked(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }
}

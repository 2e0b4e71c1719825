package com.evrovan.androidtool.shortcut;

import android.os.Bundle;

import com.evrovan.androidtool.activity.base.SuperBaseActivity;

/** The game shortcut folder as a screen of its own: it shows GameFolderFragment. */
public class GameFolderActivity extends SuperBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GameFolderFragment())
                    .commit();
        }
    }
}

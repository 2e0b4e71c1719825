package com.evrovan.androidtool.home.branch;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrovan.androidtool.home.branch.firstpublish.FirstPublishFragment;

/**
 * New-games tab: the first-publish list. Arguments "REF_PAGE" (the referring page) and "IS_HOME"
 * (shown inside the home tab).
 */
public class NewGameTabFragment extends FirstPublishFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        if (!args.containsKey("from")) {
            args.putString("from", args.getString("REF_PAGE", args.getBoolean("IS_HOME", false) ? "jp.newgame" : "gam.newgame"));
        }
        super.onCreate(savedInstanceState);
    }
}

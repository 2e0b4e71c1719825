package com.evrovan.androidtool.shortcut;

import com.evrovan.androidtool.appmanage.LocalAppLoader;

/**
 * Re-syncs the local app table and its game tags in the background; the loader posts a
 * PackageLoadEvent when the tags change, which refreshes the game folder.
 */
public class GameRecommendRefresher extends Thread {

    @Override
    public void run() {
        try {
            LocalAppLoader.getInstance().run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

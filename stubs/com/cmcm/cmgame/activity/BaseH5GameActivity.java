// Stand-in for the mini-game SDK: base of the screens that host an H5 game.
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.os.SystemClock;

/** Common base of the game screens: counts the time the screen is in front (the play time). */
public class BaseH5GameActivity extends Activity {
    private long resumedAt;
    private long playedMillis;

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playedMillis += SystemClock.elapsedRealtime() - resumedAt;
    }

    /** Whole seconds played so far. */
    protected int getPlaySeconds() {
        return (int) (playedMillis / 1000);
    }
}

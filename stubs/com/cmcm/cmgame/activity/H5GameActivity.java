// Stand-in for the mini-game SDK: the screen that hosts an H5 game.
package com.cmcm.cmgame.activity;

/**
 * Carries the flag the game raises when a running reward video must not pay out (the ad manager
 * reads and clears it when the video closes).
 */
public class H5GameActivity extends BaseH5GameActivity {
    private boolean clearTTRewardFlag;

    public boolean getClearTTRewardFlag() {
        return clearTTRewardFlag;
    }

    public void setClearTTRewardFlag(boolean clearTTRewardFlag) {
        this.clearTTRewardFlag = clearTTRewardFlag;
    }
}

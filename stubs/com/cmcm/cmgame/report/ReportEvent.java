// Stand-in for the mini-game SDK: ad event report; the stand-in writes it to the log.
package com.cmcm.cmgame.report;

import android.util.Log;

/** One ad event: which game and ad slot, what happened (action code) and where. */
public class ReportEvent {

    public void report(String gameName, String codeId, String title, byte action, String codeType,
            String scene, String adType, String platform) {
        Log.i("gamesdk_report", "ad action " + action + " game: " + gameName + " code: " + codeId
                + " title: " + title + " codeType: " + codeType + " scene: " + scene
                + " adType: " + adType + " platform: " + platform);
    }
}

// Stand-in for the mini-game SDK: builds a user action report; the stand-in writes it to the log.
package com.cmcm.cmgame.report;

import android.util.Log;

/** Collects the fields of one action report; report() sends it. */
public class ReportBuilder {
    private int action;
    private String target;
    private String tabId;
    private String cardId;
    private String gameName;

    public ReportBuilder setAction(int action) {
        this.action = action;
        return this;
    }

    public ReportBuilder setTarget(String target) {
        this.target = target;
        return this;
    }

    public ReportBuilder setTabId(String tabId) {
        this.tabId = tabId;
        return this;
    }

    public ReportBuilder setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    public ReportBuilder setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public void report() {
        Log.i("gamesdk_report", "action " + action + " target: " + target + " tab: " + tabId
                + " card: " + cardId + " game: " + gameName);
    }
}

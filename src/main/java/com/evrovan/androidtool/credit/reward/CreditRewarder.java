package com.evrovan.androidtool.credit.reward;

import android.content.Context;

import com.evrovan.pingbacktool.PingbackSender;

/**
 * Gives the one-time credit reward for this install by reporting it to the server.
 */
public class CreditRewarder {

    private static CreditRewarder sInstance;

    private CreditRewarder() {
    }

    public static synchronized CreditRewarder getInstance() {
        if (sInstance == null) {
            sInstance = new CreditRewarder();
        }
        return sInstance;
    }

    public void reward(Context context) {
        PingbackSender.send("credit_reward");
    }
}

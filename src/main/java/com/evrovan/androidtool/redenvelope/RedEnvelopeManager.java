package com.evrovan.androidtool.redenvelope;

import android.content.Context;
import android.content.Intent;

/** Holds the red envelope balance shown in the personal center and opens the envelope pages. */
public class RedEnvelopeManager {

    public static final String EXTRA_ACTION = "red_envelope_action";
    public static final String EXTRA_FROM = "from";
    public static final String ACTION_WITHDRAW = "withdraw";

    private static RedEnvelopeManager sInstance;

    private String mSum = "0";

    public static synchronized RedEnvelopeManager getInstance() {
        if (sInstance == null) {
            sInstance = new RedEnvelopeManager();
        }
        return sInstance;
    }

    public synchronized String getSum() {
        return mSum;
    }

    public synchronized void setSum(String sum) {
        mSum = sum == null ? "0" : sum;
    }

    public static void openDetail(Context context) {
        Intent intent = new Intent(context, RedEnvelopesDetailActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openWithdraw(Context context, String from) {
        Intent intent = new Intent(context, RedEnvelopesDetailActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_WITHDRAW);
        intent.putExtra(EXTRA_FROM, from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

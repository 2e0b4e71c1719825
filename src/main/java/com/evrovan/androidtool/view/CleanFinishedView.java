package com.evrovan.androidtool.view;

import android.content.Context;

/** Clean report header that only says cleaning is finished, without sizes. */
public class CleanFinishedView extends CleanReportView {

    public CleanFinishedView(Context context) {
        super(context);
    }
}

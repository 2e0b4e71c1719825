package com.evrovan.androidtool.view.multi;

import com.evrovan.androidtool.interfaces.ChildDataListener;

/** Data source of the online-game tab. */
public class OnlineRecDelegator extends AppRecDelegator {

    public OnlineRecDelegator(ChildDataListener listener) {
        super(listener);
    }
}

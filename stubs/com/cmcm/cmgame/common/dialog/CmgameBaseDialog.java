// Stand-in for the mini-game SDK: base of its dialogs.
package com.cmcm.cmgame.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/** A dialog without title showing getLayoutId(); initView() runs once its views exist. */
public abstract class CmgameBaseDialog extends Dialog {

    public CmgameBaseDialog(Activity activity) {
        super(activity);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        initView();
    }
}

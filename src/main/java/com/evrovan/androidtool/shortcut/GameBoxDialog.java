package com.evrovan.androidtool.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.evrovan.androidtool.R;

/** The game box's confirm dialog, shown from the given layout with its ok and cancel buttons. */
public class GameBoxDialog extends Dialog {

    public GameBoxDialog(Context context, int layoutId) {
        super(context, R.style.dialog);
        setContentView(layoutId);
    }

    public void setOkListener(View.OnClickListener listener) {
        View ok = findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(listener);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        View cancel = findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(listener);
        }
    }
}

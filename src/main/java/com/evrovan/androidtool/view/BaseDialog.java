package com.evrovan.androidtool.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/** Common base of the app's themed dialogs. */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}

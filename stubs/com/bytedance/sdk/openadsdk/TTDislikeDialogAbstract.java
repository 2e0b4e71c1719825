// Stand-in for the TT ad SDK (older package): base of app-made dislike dialogs.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/** A dialog whose content is the subclass's layout. */
public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public TTDislikeDialogAbstract(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutId();

    public abstract int[] getTTDislikeListViewIds();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setContentView(getLayoutInflater().inflate(getLayoutId(), null), params);
        } else {
            setContentView(getLayoutId());
        }
    }
}

package com.evrovan.androidtool.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Line of a rank row that tells about a new version of the app. */
public class VersionUpdateView extends TextView {

    public VersionUpdateView(Context context) {
        super(context);
    }

    public VersionUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

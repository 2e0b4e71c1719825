package com.evrovan.androidtool.interfaces;

import android.view.View;

/** Single and double taps on a tab. */
public interface TabClickListener {
    void onClick(View v);

    void onDoubleClick(View v);
}

package com.evrovan.androidtool.interfaces;

/** Tab strip callbacks: a new tab selected, or a tab tapped. */
public interface OnTabSelectedListener {
    void onTabSelected(int index);

    void onTabClicked(int index);
}

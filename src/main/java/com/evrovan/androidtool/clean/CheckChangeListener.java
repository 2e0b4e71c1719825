package com.evrovan.androidtool.clean;

/** Told when the user checks or unchecks a whole result group or one child of it. */
public interface CheckChangeListener {

    void onGroupCheckChanged(int groupType, boolean checked);

    void onChildCheckChanged(int groupType, int childPos, long childSize, boolean checked);
}
